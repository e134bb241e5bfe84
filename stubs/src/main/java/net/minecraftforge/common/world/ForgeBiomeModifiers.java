// Stand-in for Forge's ForgeBiomeModifiers (not the real Forge): applies the forge:add_features biome modifiers of the data packs.
package net.minecraftforge.common.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class ForgeBiomeModifiers {
    private static final List<String> STEPS = List.of("raw_generation", "lakes", "local_modifications", "underground_structures",
            "surface_structures", "strongholds", "underground_ores", "underground_decoration", "fluid_springs",
            "vegetal_decoration", "top_layer_modification");

    /** Adds each modifier's placed features to every biome it names (a biome, a list, or a #tag), at its step. */
    public static void apply(ResourceManager resources, MappedRegistry<PlacedFeature> placed, MappedRegistry<Biome> biomes) {
        for (JsonObject modifier : RegistryDataLoader.files(resources, "forge/biome_modifier").values()) {
            // Other modifier types, such as forge:remove_features or forge:add_spawns, are skipped
            // by this stub, while Forge applies them.
            if (!modifier.get("type").getAsString().equals("forge:add_features")) continue;
            List<Holder<PlacedFeature>> features = RegistryDataLoader.holders(placed, Registries.f_256988_, array(modifier, "features"));
            // A step name outside the list gives -1 in this stub, where Forge's codec rejects the
            // modifier file.
            int step = STEPS.indexOf(modifier.get("step").getAsString());
            for (Holder<Biome> biome : biomes(biomes, modifier)) {
                for (Holder<PlacedFeature> feature : features) biome.m_203334_().m_47536_().addFeature(step, feature);
            }
        }
    }

    private static List<Holder<Biome>> biomes(MappedRegistry<Biome> biomes, JsonObject modifier) {
        if (modifier.get("biomes").isJsonPrimitive() && modifier.get("biomes").getAsString().startsWith("#")) {
            TagKey<Biome> tag = TagKey.create(Registries.f_256952_, new ResourceLocation(modifier.get("biomes").getAsString().substring(1)));
            List<Holder<Biome>> members = new java.util.ArrayList<>();
            biomes.m_203431_(tag).ifPresent(set -> set.forEach(members::add));
            return members;
        }
        return RegistryDataLoader.holders(biomes, Registries.f_256952_, array(modifier, "biomes"));
    }

    private static JsonArray array(JsonObject json, String key) {
        if (json.get(key).isJsonArray()) return json.getAsJsonArray(key);
        JsonArray single = new JsonArray();
        single.add(json.get(key));
        return single;
    }
}

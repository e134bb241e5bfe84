// Stand-in for Minecraft's RegistryDataLoader (not the real game): fills the worldgen registries and biome tags from the data packs.
package net.minecraft.resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class RegistryDataLoader {
    /** Configured features (type and empty config), placed features (no placement), biomes (climate and features per step), then biome tags. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void load(ResourceManager resources, MappedRegistry<ConfiguredFeature<?, ?>> configured,
                            MappedRegistry<PlacedFeature> placed, MappedRegistry<Biome> biomes) {
        for (Map.Entry<ResourceLocation, JsonObject> file : files(resources, "worldgen/configured_feature").entrySet()) {
            Feature feature = BuiltInRegistries.FEATURE.get(new ResourceLocation(file.getValue().get("type").getAsString()));
            configured.register(ResourceKey.m_135785_(Registries.CONFIGURED_FEATURE, file.getKey()),
                    new ConfiguredFeature(feature, NoneFeatureConfiguration.f_67816_));
        }
        for (Map.Entry<ResourceLocation, JsonObject> file : files(resources, "worldgen/placed_feature").entrySet()) {
            ResourceLocation feature = new ResourceLocation(file.getValue().get("feature").getAsString());
            placed.register(ResourceKey.m_135785_(Registries.f_256988_, file.getKey()), new PlacedFeature(
                    configured.m_203636_(ResourceKey.m_135785_(Registries.CONFIGURED_FEATURE, feature)).orElseThrow(), List.of()));
        }
        for (Map.Entry<ResourceLocation, JsonObject> file : files(resources, "worldgen/biome").entrySet()) {
            JsonObject json = file.getValue();
            List<HolderSet<PlacedFeature>> steps = new ArrayList<>();
            for (JsonElement step : json.getAsJsonArray("features")) {
                steps.add(HolderSet.direct(holders(placed, Registries.f_256988_, step.getAsJsonArray())));
            }
            biomes.register(ResourceKey.m_135785_(Registries.f_256952_, file.getKey()), new Biome(json.get("temperature").getAsFloat(),
                    json.get("has_precipitation").getAsBoolean(), new BiomeGenerationSettings(steps)));
        }
        for (Map.Entry<ResourceLocation, JsonObject> file : files(resources, "tags/worldgen/biome").entrySet()) {
            biomes.bindTag(TagKey.create(Registries.f_256952_, file.getKey()),
                    holders(biomes, Registries.f_256952_, file.getValue().getAsJsonArray("values")));
        }
    }

    /** The registry entries named by ids (a list of strings). */
    public static <T> List<Holder<T>> holders(MappedRegistry<T> registry, ResourceKey<? extends net.minecraft.core.Registry<T>> key, JsonArray ids) {
        List<Holder<T>> holders = new ArrayList<>();
        for (JsonElement id : ids) {
            holders.add(registry.m_203636_(ResourceKey.m_135785_(key, new ResourceLocation(id.getAsString()))).orElseThrow(
                    () -> new IllegalStateException("Unknown " + key.m_135782_() + " entry " + id.getAsString())));
        }
        return holders;
    }

    /** The JSON files of a data directory, keyed ns:relative/path without .json. */
    public static Map<ResourceLocation, JsonObject> files(ResourceManager resources, String directory) {
        Map<ResourceLocation, JsonObject> found = new java.util.LinkedHashMap<>();
        resources.listJson(directory).forEach((file, text) -> {
            String path = file.m_135815_().substring(directory.length() + 1, file.m_135815_().length() - ".json".length());
            found.put(new ResourceLocation(file.m_135827_(), path), JsonParser.parseString(text).getAsJsonObject());
        });
        return found;
    }
}

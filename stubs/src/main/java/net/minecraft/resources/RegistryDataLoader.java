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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;

public class RegistryDataLoader {
    /** Configured features (type and config), placed features (with their placement), biomes (climate and features per step), then biome tags. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void load(ResourceManager resources, MappedRegistry<ConfiguredFeature<?, ?>> configured,
                            MappedRegistry<PlacedFeature> placed, MappedRegistry<Biome> biomes) {
        for (Map.Entry<ResourceLocation, JsonObject> file : files(resources, "worldgen/configured_feature").entrySet()) {
            String name = name("worldgen/configured_feature", file.getKey());
            Feature feature = BuiltInRegistries.FEATURE.get(new ResourceLocation(file.getValue().get("type").getAsString()));
            if (feature == null) throw new IllegalStateException("Unknown feature type " + file.getValue().get("type") + " in " + name);
            // Only minecraft:ore reads its config; any other type gets the empty configuration
            // whatever its JSON holds, where Minecraft decodes each type's config.
            configured.register(ResourceKey.m_135785_(Registries.CONFIGURED_FEATURE, file.getKey()), new ConfiguredFeature(feature,
                    feature == Feature.ORE ? ore(file.getValue().getAsJsonObject("config"), name) : NoneFeatureConfiguration.f_67816_));
        }
        for (Map.Entry<ResourceLocation, JsonObject> file : files(resources, "worldgen/placed_feature").entrySet()) {
            ResourceLocation feature = new ResourceLocation(file.getValue().get("feature").getAsString());
            List<PlacementModifier> modifiers = new ArrayList<>();
            for (JsonElement modifier : file.getValue().getAsJsonArray("placement")) {
                modifiers.add(modifier(modifier.getAsJsonObject(), name("worldgen/placed_feature", file.getKey())));
            }
            placed.register(ResourceKey.m_135785_(Registries.f_256988_, file.getKey()), new PlacedFeature(
                    configured.m_203636_(ResourceKey.m_135785_(Registries.CONFIGURED_FEATURE, feature)).orElseThrow(), modifiers));
        }
        for (Map.Entry<ResourceLocation, JsonObject> file : files(resources, "worldgen/biome").entrySet()) {
            JsonObject json = file.getValue();
            List<HolderSet<PlacedFeature>> steps = new ArrayList<>();
            for (JsonElement step : json.getAsJsonArray("features")) {
                steps.add(HolderSet.direct(holders(placed, Registries.f_256988_, step.getAsJsonArray())));
            }
            // Only temperature, has_precipitation and the feature steps are read; Minecraft's
            // biome also decodes effects, downfall, carvers and spawns.
            biomes.register(ResourceKey.m_135785_(Registries.f_256952_, file.getKey()), new Biome(json.get("temperature").getAsFloat(),
                    json.get("has_precipitation").getAsBoolean(), new BiomeGenerationSettings(steps)));
        }
        for (Map.Entry<ResourceLocation, JsonObject> file : files(resources, "tags/worldgen/biome").entrySet()) {
            // Values must be plain ids; Minecraft also takes #tag references, optional entries and
            // a replace flag.
            biomes.bindTag(TagKey.create(Registries.f_256952_, file.getKey()),
                    holders(biomes, Registries.f_256952_, file.getValue().getAsJsonArray("values")));
        }
    }

    // A minecraft:ore configuration: each target's rule test and state, and the vein size.
    private static OreConfiguration ore(JsonObject config, String name) {
        List<OreConfiguration.TargetBlockState> targets = new ArrayList<>();
        for (JsonElement element : config.getAsJsonArray("targets")) {
            JsonObject target = element.getAsJsonObject().getAsJsonObject("target");
            RuleTest rule = switch (type(target, "predicate_type")) {
                case "minecraft:tag_match" -> new TagMatchTest(BlockTags.create(new ResourceLocation(target.get("tag").getAsString())));
                case "minecraft:block_match" -> new BlockMatchTest(BuiltInRegistries.BLOCK.get(new ResourceLocation(target.get("block").getAsString())));
                default -> throw new IllegalStateException("Unknown rule test type " + target.get("predicate_type") + " in " + name);
            };
            // Only the block name is read, giving its default state; Minecraft also applies the
            // state's Properties.
            String state = element.getAsJsonObject().getAsJsonObject("state").get("Name").getAsString();
            targets.add(new OreConfiguration.TargetBlockState(rule, BuiltInRegistries.BLOCK.get(new ResourceLocation(state)).m_49966_()));
        }
        // discard_chance_on_air_exposure is not read, unlike Minecraft's ore configuration.
        return new OreConfiguration(targets, config.get("size").getAsInt());
    }

    // A placement modifier of the types that vanilla ore features carry.
    private static PlacementModifier modifier(JsonObject json, String name) {
        return switch (type(json, "type")) {
            // count must be a plain number; Minecraft also takes an int provider object such as
            // uniform.
            case "minecraft:count" -> new CountPlacement(ConstantInt.m_146483_(json.get("count").getAsInt()));
            case "minecraft:in_square" -> new InSquarePlacement();
            // The height provider's own type is not read, only its two anchors.
            case "minecraft:height_range" -> new HeightRangePlacement(anchor(json.getAsJsonObject("height").getAsJsonObject("min_inclusive")),
                    anchor(json.getAsJsonObject("height").getAsJsonObject("max_inclusive")));
            case "minecraft:biome" -> new BiomeFilter();
            default -> throw new IllegalStateException("Unknown placement modifier type " + json.get("type") + " in " + name);
        };
    }

    // A vertical anchor: absolute, above the bottom or below the top of the world.
    private static int anchor(JsonObject anchor) {
        // Anchors become fixed heights from the Level constants; Minecraft resolves them against
        // each generator's bounds.
        if (anchor.has("above_bottom")) return Level.MIN_BUILD_HEIGHT + anchor.get("above_bottom").getAsInt();
        if (anchor.has("below_top")) return Level.MAX_BUILD_HEIGHT - 1 - anchor.get("below_top").getAsInt();
        return anchor.get("absolute").getAsInt();
    }

    private static String type(JsonObject json, String key) {
        return new ResourceLocation(json.get(key).getAsString()).toString();
    }

    private static String name(String directory, ResourceLocation id) {
        return "data/" + id.m_135827_() + "/" + directory + "/" + id.m_135815_() + ".json";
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

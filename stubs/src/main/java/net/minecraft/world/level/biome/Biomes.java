// Stand-in for Minecraft's Biomes (not the real game): keys of the vanilla overworld biomes the stand-in generates.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Declares nine keys, where Minecraft's Biomes has one per vanilla biome and builds no registry.
 */
public abstract class Biomes {
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> BADLANDS = key("badlands");
    public static final ResourceKey<Biome> SNOWY_PLAINS = key("snowy_plains");
    public static final ResourceKey<Biome> RIVER = key("river");
    public static final ResourceKey<Biome> BEACH = key("beach");
    public static final ResourceKey<Biome> OCEAN = key("ocean");
    public static final ResourceKey<Biome> DEEP_OCEAN = key("deep_ocean");

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name));
    }

    /** A biome registry with these biomes (no features yet) and the tags is_overworld, is_river, is_ocean, is_deep_ocean, is_beach, is_badlands. */
    public static MappedRegistry<Biome> bootstrap() {
        // Tags here list only these nine biomes; in Minecraft, biome tags come from data and cover
        // many more.
        MappedRegistry<Biome> registry = new MappedRegistry<>(Registries.f_256952_);
        Holder<Biome> plains = registry.register(f_48202_, biome(0.8F, true));
        Holder<Biome> forest = registry.register(FOREST, biome(0.7F, true));
        Holder<Biome> desert = registry.register(DESERT, biome(2.0F, false));
        Holder<Biome> badlands = registry.register(BADLANDS, biome(2.0F, false));
        Holder<Biome> snowyPlains = registry.register(SNOWY_PLAINS, biome(0.0F, true));
        Holder<Biome> river = registry.register(RIVER, biome(0.5F, true));
        Holder<Biome> beach = registry.register(BEACH, biome(0.8F, true));
        Holder<Biome> ocean = registry.register(OCEAN, biome(0.5F, true));
        Holder<Biome> deepOcean = registry.register(DEEP_OCEAN, biome(0.5F, true));
        registry.bindTag(tag("is_overworld"), List.of(plains, forest, desert, badlands, snowyPlains, river, beach, ocean, deepOcean));
        registry.bindTag(tag("is_river"), List.of(river));
        registry.bindTag(tag("is_ocean"), List.of(ocean, deepOcean));
        registry.bindTag(tag("is_deep_ocean"), List.of(deepOcean));
        registry.bindTag(tag("is_beach"), List.of(beach));
        registry.bindTag(tag("is_badlands"), List.of(badlands));
        return registry;
    }

    public static TagKey<Biome> tag(String name) {
        return TagKey.create(Registries.f_256952_, new ResourceLocation(name));
    }

    private static Biome biome(float temperature, boolean precipitation) {
        return new Biome(temperature, precipitation, new BiomeGenerationSettings(List.of()));
    }
}

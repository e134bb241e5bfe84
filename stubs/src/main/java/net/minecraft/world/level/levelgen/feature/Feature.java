// Stand-in for Minecraft's Feature (not the real game): a kind of world generation feature, placed chunk by chunk.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    /** Vanilla's ore feature, minecraft:ore. */
    public static final OreFeature ORE = new OreFeature();

    static {
        BuiltInRegistries.FEATURE.register(ResourceKey.m_135785_(Registries.FEATURE, new ResourceLocation("ore")), ORE);
    }

    private final Codec<FC> codec;

    public Feature(Codec<FC> codec) {
        this.codec = codec;
    }

    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}

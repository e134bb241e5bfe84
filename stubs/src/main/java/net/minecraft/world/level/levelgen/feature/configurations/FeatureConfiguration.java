// Stand-in for Minecraft's FeatureConfiguration (not the real game): the configuration of a feature.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}

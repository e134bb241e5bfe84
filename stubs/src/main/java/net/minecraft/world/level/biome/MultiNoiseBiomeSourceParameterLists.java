// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterLists (not the real game): keys of the preset parameter lists.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MultiNoiseBiomeSourceParameterLists {
    private static final ResourceKey<Registry<MultiNoiseBiomeSourceParameterList>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("worldgen/multi_noise_biome_source_parameter_list"));
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> OVERWORLD =
            ResourceKey.m_135785_(REGISTRY, new ResourceLocation("overworld"));
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> f_273830_ =
            ResourceKey.m_135785_(REGISTRY, new ResourceLocation("nether"));
}

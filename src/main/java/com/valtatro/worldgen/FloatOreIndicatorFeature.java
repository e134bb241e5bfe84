/*
 * Places an ore indicator in a chunk when a deposit lies near the chunk's center. The placement
 * method finds a climate sampler and a biome source, first from the level and context and then
 * from the shared OreDepositManager. It passes them to the manager, looks up a deposit within 2000
 * blocks, checks that the deposit is valid, and leaves the placement roll to FloatOreHelper.
 */
package com.valtatro.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class FloatOreIndicatorFeature extends Feature<NoneFeatureConfiguration> {

    public FloatOreIndicatorFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        long seed = level.m_7328_();
        int chunkMinX = origin.m_123341_();
        int chunkMinZ = origin.m_123343_();

        BiomeSource biomeSource = context.m_159775_().m_62218_();
        Climate.Sampler sampler = null;

        // Any exception thrown along this call chain is dropped, so sampler stays null and the
        // manager's stored sampler is used instead.
        try {
            sampler = level.m_6018_().m_7726_().m_214994_().m_224579_();
        } catch (Exception ignored) {
        }
        if (sampler == null) sampler = OreDepositManager.getInstance().getCurrentSampler();
        if (biomeSource == null) biomeSource = OreDepositManager.getInstance().getCurrentBiomeSource();

        if (sampler != null && biomeSource != null) {
            OreDepositManager.getInstance().setContext(sampler, biomeSource);
        }

        // The lookup point is the origin shifted by 8 on X and Z, so an origin at (32, -16)
        // queries (40, -8).
        int chunkCenterX = chunkMinX + 8;
        int chunkCenterZ = chunkMinZ + 8;
        OreDepositManager.DepositInstance inst = OreDepositManager.getInstance().getDepositWithinDistance(seed, chunkCenterX, chunkCenterZ, 2000.0);

        if (inst == null) return false;
        // Validation runs only when both the sampler and the biome source were found; otherwise
        // any deposit in range goes on to placement.
        if (sampler != null && biomeSource != null) {
            if (!OreDepositManager.getInstance().isDepositValid(inst, sampler, biomeSource)) return false;
        }

        return FloatOreHelper.placeIndicatorIfRolled(level, inst, chunkMinX, chunkMinZ, seed);
    }
}

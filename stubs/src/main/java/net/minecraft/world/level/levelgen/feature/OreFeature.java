// Stand-in for Minecraft's OreFeature (not the real game): a vein of up to size blocks, walked at random from the origin.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public class OreFeature extends Feature<OreConfiguration> {
    public OreFeature() {
        super(null);
    }

    /** Each of size steps replaces the block it reaches with the state of the first target whose rule test matches it. */
    @Override
    public boolean m_142674_(FeaturePlaceContext<OreConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos pos = context.m_159777_();
        boolean placed = false;
        // A random walk here; Minecraft's ore fills a blob and may skip air-exposed spots.
        for (int i = 0; i < context.m_159778_().f_67839_; i++) {
            BlockState current = level.m_8055_(pos);
            for (OreConfiguration.TargetBlockState target : context.m_159778_().f_161005_) {
                if (!target.f_161032_.m_213865_(current, random)) continue;
                placed |= level.m_7731_(pos, target.f_161033_, 2);
                break;
            }
            Direction step = Direction.values()[random.m_188503_(Direction.values().length)];
            pos = pos.offset(step.getStepX(), step.getStepY(), step.getStepZ());
        }
        return placed;
    }
}

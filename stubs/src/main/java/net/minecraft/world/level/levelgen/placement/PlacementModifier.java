// Stand-in for Minecraft's PlacementModifier (not the real game): one step of where a placed feature goes.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public abstract class PlacementModifier {
    /** The positions this step makes of one position of the previous step. */
    public abstract Stream<BlockPos> positions(WorldGenLevel level, PlacedFeature feature, RandomSource random, BlockPos pos);
}

// Stand-in for Minecraft's InSquarePlacement (not the real game): a random x and z within the chunk.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public class InSquarePlacement extends PlacementModifier {
    @Override
    public Stream<BlockPos> positions(WorldGenLevel level, PlacedFeature feature, RandomSource random, BlockPos pos) {
        return Stream.of(pos.offset(random.m_188503_(16), 0, random.m_188503_(16)));
    }
}

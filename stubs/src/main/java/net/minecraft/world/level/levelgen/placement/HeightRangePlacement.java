// Stand-in for Minecraft's HeightRangePlacement (not the real game): a random y between the range's bounds.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public class HeightRangePlacement extends PlacementModifier {
    private final int minY;
    private final int maxY;

    public HeightRangePlacement(int minY, int maxY) {
        this.minY = minY;
        this.maxY = maxY;
    }

    @Override
    public Stream<BlockPos> positions(WorldGenLevel level, PlacedFeature feature, RandomSource random, BlockPos pos) {
        // Uniform only; Minecraft samples a HeightProvider.
        return Stream.of(new BlockPos(pos.m_123341_(), minY + random.m_188503_(maxY - minY + 1), pos.m_123343_()));
    }
}

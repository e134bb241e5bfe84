// Stand-in for Minecraft's CountPlacement (not the real game): how many times a feature is tried per chunk.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;

public class CountPlacement extends PlacementModifier {
    private final IntProvider count;

    public CountPlacement(IntProvider count) {
        this.count = count;
    }

    @Override
    public Stream<BlockPos> positions(WorldGenLevel level, PlacedFeature feature, RandomSource random, BlockPos pos) {
        return Stream.generate(() -> pos).limit(count.m_214085_(random));
    }
}

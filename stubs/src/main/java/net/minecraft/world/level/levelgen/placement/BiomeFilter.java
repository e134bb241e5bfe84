// Stand-in for Minecraft's BiomeFilter (not the real game): keeps a position whose biome has the placed feature.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public class BiomeFilter extends PlacementModifier {
    @Override
    public Stream<BlockPos> positions(WorldGenLevel level, PlacedFeature feature, RandomSource random, BlockPos pos) {
        for (HolderSet<PlacedFeature> step : level.m_204166_(pos).m_203334_().m_47536_().m_47818_()) {
            for (Holder<PlacedFeature> holder : step) {
                if (holder.m_203334_() == feature) return Stream.of(pos);
            }
        }
        return Stream.empty();
    }
}

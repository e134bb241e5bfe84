// Stand-in for Minecraft's PlacedFeature (not the real game): a configured feature with its placement modifiers.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> f_191775_, List<PlacementModifier> f_191776_) {
    /** Places the feature at each position that the modifiers, in order, make of the origin. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : f_191776_) positions = positions.flatMap(pos -> modifier.positions(level, this, random, pos));
        ConfiguredFeature configured = f_191775_.m_203334_();
        // Each placement's result is ignored; Minecraft's place returns whether any succeeded.
        positions.forEachOrdered(pos -> configured.f_65377_().m_142674_(new FeaturePlaceContext(level, generator, random, pos, configured.f_65378_())));
    }
}

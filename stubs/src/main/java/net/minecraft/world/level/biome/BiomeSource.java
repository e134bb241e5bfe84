// Stand-in for Minecraft's BiomeSource (not the real game): picks biomes by quart position and lists the possible ones.
package net.minecraft.world.level.biome;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;

import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public abstract class BiomeSource {
    private final Supplier<Set<Holder<Biome>>> possibleBiomes =
            Suppliers.memoize(() -> this.m_274359_().distinct().collect(ImmutableSet.toImmutableSet()));

    protected abstract Stream<Holder<Biome>> m_274359_();

    public Set<Holder<Biome>> m_207840_() {
        return possibleBiomes.get();
    }

    public abstract Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    /** Searches square rings outward (radius in blocks, step in quarts); the first hit if findClosest, else a random one. */
    @Nullable
    public Pair<BlockPos, Holder<Biome>> m_213971_(int x, int y, int z, int radius, int step, Predicate<Holder<Biome>> predicate,
                                                   RandomSource random, boolean findClosest, Climate.Sampler sampler) {
        int quartX = x >> 2;
        int quartZ = z >> 2;
        int quartRadius = radius >> 2;
        int quartY = y >> 2;
        Pair<BlockPos, Holder<Biome>> found = null;
        int count = 0;
        for (int ring = findClosest ? 0 : quartRadius; ring <= quartRadius; ring += step) {
            for (int dz = -ring; dz <= ring; dz += step) {
                boolean edgeZ = Math.abs(dz) == ring;
                for (int dx = -ring; dx <= ring; dx += step) {
                    if (findClosest && !edgeZ && Math.abs(dx) != ring) continue;
                    int qx = quartX + dx;
                    int qz = quartZ + dz;
                    Holder<Biome> biome = m_203407_(qx, quartY, qz, sampler);
                    if (predicate.test(biome)) {
                        if (found == null || random.m_188503_(count + 1) == 0) {
                            BlockPos pos = new BlockPos(qx << 2, y, qz << 2);
                            if (findClosest) return Pair.of(pos, biome);
                            found = Pair.of(pos, biome);
                        }
                        count++;
                    }
                }
            }
        }
        return found;
    }
}

// Stand-in for Minecraft's ChunkAccess (not the real game): the block states, biomes and status of one chunk.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess {
    private final ChunkPos pos;
    private final int minY;
    private final int maxY;
    private final Section[] sections;
    @SuppressWarnings({"unchecked", "rawtypes"})
    private final Holder<Biome>[] biomes = new Holder[16];
    private volatile ChunkStatus status = ChunkStatus.EMPTY;

    public ChunkAccess(ChunkPos pos, int minY, int maxY) {
        this.pos = pos;
        this.minY = minY;
        this.maxY = maxY;
        this.sections = new Section[(maxY - minY) >> 4];
    }

    public ChunkPos getPos() {
        return pos;
    }

    public ChunkStatus getStatus() {
        return status;
    }

    public void setStatus(ChunkStatus status) {
        this.status = status;
    }

    /** Block at world coordinates inside this chunk; air outside the build height. */
    public synchronized BlockState getBlockState(int x, int y, int z) {
        if (y < minY || y >= maxY) return air();
        Section section = sections[(y - minY) >> 4];
        return section == null ? air() : section.get(index(x, y, z));
    }

    /** Sets the block and returns the one it replaced. */
    public synchronized BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (y < minY || y >= maxY) return air();
        int s = (y - minY) >> 4;
        if (sections[s] == null) {
            if (state.m_60795_()) return air();
            sections[s] = new Section(air());
        }
        return sections[s].set(index(x, y, z), state);
    }

    /** First free y above the highest block of the heightmap's kind in the column; the min build height if none. */
    public synchronized int getHeight(Heightmap.Types type, int x, int z) {
        Predicate<BlockState> opaque = type.isOpaque();
        for (int s = sections.length - 1; s >= 0; s--) {
            Section section = sections[s];
            if (section == null) continue;
            if (section.states == null) {
                if (opaque.test(section.uniform)) return minY + (s << 4) + 16;
                continue;
            }
            for (int dy = 15; dy >= 0; dy--) {
                int y = minY + (s << 4) + dy;
                if (opaque.test(section.states[index(x, y, z)])) return y + 1;
            }
        }
        return minY;
    }

    /**
     * Picks one of 16 biomes from the block column alone. The game's chunks instead store biomes
     * per 4x4x4 cell in each section, so there a biome can change with height.
     */
    public Holder<Biome> getBiome(int x, int z) {
        return biomes[((x >> 2) & 3) | (((z >> 2) & 3) << 2)];
    }

    public void setBiome(int quartX, int quartZ, Holder<Biome> biome) {
        biomes[(quartX & 3) | ((quartZ & 3) << 2)] = biome;
    }

    /** Turns sections holding one single state into that state alone. */
    synchronized void compact() {
        for (int s = 0; s < sections.length; s++) {
            Section section = sections[s];
            if (section == null || section.states == null) continue;
            BlockState first = section.states[0];
            boolean uniform = true;
            for (BlockState state : section.states) {
                if (state != first) {
                    uniform = false;
                    break;
                }
            }
            if (uniform) sections[s] = first.m_60795_() ? null : new Section(first);
        }
    }

    private static int index(int x, int y, int z) {
        return ((y & 15) << 8) | ((z & 15) << 4) | (x & 15);
    }

    private static BlockState air() {
        return Blocks.f_50016_.m_49966_();
    }

    private static final class Section {
        final BlockState uniform;
        BlockState[] states;

        Section(BlockState uniform) {
            this.uniform = uniform;
        }

        BlockState get(int i) {
            return states == null ? uniform : states[i];
        }

        BlockState set(int i, BlockState state) {
            if (states == null) {
                if (state == uniform) return uniform;
                states = new BlockState[4096];
                Arrays.fill(states, uniform);
            }
            BlockState old = states[i];
            states[i] = state;
            return old;
        }
    }
}

// Stand-in for Minecraft's LevelReader (not the real game): heights, sea level, biomes and chunks of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

public interface LevelReader extends BlockGetter {
    /** First free y above the column's highest block of the heightmap's kind. */
    int m_6924_(Heightmap.Types type, int x, int z);

    int m_5736_();

    Holder<Biome> m_204166_(BlockPos pos);

    @Nullable
    ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean require);
}

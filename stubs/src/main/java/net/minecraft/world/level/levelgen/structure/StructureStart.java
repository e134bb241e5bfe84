// Stand-in for Minecraft's StructureStart (not the real game): a generated structure, placed chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    public void m_226850_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                          BoundingBox box, ChunkPos chunkPos) {
        throw new UnsupportedOperationException();
    }
}

// Stand-in for Minecraft's StructureStart (not the real game): a generated structure, placed chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;

public class StructureStart {
    private final BoundingBox box;

    public StructureStart(BoundingBox box) {
        this.box = box;
    }

    /** The blocks the structure reaches. */
    public BoundingBox getBoundingBox() {
        return box;
    }

    /** The structure's part in the chunk, the stand-in's marker: a dirt path block (which nothing else generates) on the ground at the middle of the chunk. */
    public void m_226850_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                          BoundingBox box, ChunkPos chunkPos) {
        // The box and random are ignored; Minecraft places each piece within the box.
        int x = chunkPos.m_151390_();
        int z = chunkPos.m_151393_();
        level.m_7731_(new BlockPos(x, level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z), z), Blocks.f_152481_.m_49966_(), 2);
    }
}

// Stand-in for Minecraft's ChunkSource (not the real game): hands out the chunks of a level.
package net.minecraft.world.level.chunk;

import org.jetbrains.annotations.Nullable;

public abstract class ChunkSource {
    /** The chunk at least at the status; generated when create is true, otherwise null if not there yet. */
    @Nullable
    public abstract ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean create);
}

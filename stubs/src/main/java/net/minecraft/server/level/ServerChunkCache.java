// Stand-in for Minecraft's ServerChunkCache (not the real game): a server level's chunks, generated on demand by its generator.
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;

import org.jetbrains.annotations.Nullable;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    /**
     * Chunks are only ever added to this map and stay for the life of the level. The game's chunk
     * cache unloads chunks.
     */
    private final Map<Long, ChunkAccess> chunks = new ConcurrentHashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }

    public RandomState m_214994_() {
        return randomState;
    }

    @Override
    @Nullable
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean create) {
        ChunkAccess chunk = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
        if (chunk != null && chunk.getStatus().isOrAfter(status)) return chunk;
        return create ? generate(chunkX, chunkZ, status) : null;
    }

    // One chunk at a time, callers of any thread wait; re-entered by the generating thread for neighbours.
    private synchronized ChunkAccess generate(int chunkX, int chunkZ, ChunkStatus status) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        ChunkAccess chunk = chunks.get(key);
        // Generation here is synchronous and steps through only a few statuses. The game instead
        // runs each chunk through its full staged status pipeline off the calling thread.
        if (chunk == null) {
            chunk = new ChunkAccess(new ChunkPos(chunkX, chunkZ), level.m_141937_(), level.m_151558_());
            generator.fillBiomes(chunk, randomState);
            generator.fillTerrain(chunk, randomState);
            chunk.setStatus(ChunkStatus.NOISE);
            chunks.put(key, chunk);
            generator.createStructures(level.generationView(), chunk, randomState);
        }
        if (status.isOrAfter(ChunkStatus.FEATURES) && chunk.getStatus() == ChunkStatus.NOISE) {
            chunk.setStatus(ChunkStatus.FEATURES);
            generator.applyBiomeDecoration(level.generationView(), chunk, level.m_7328_());
            generator.freezeTopLayer(chunk);
            chunk.setStatus(ChunkStatus.f_62326_);
        }
        return chunk;
    }
}

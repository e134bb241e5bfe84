// Stand-in for Minecraft's ServerLevel (not the real game): a server dimension whose chunks are generated on demand.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final long seed;
    private final RegistryAccess registryAccess;
    private final DimensionDataStorage dataStorage;
    private final WorldGenLevel generationView = new GenerationView();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, long seed,
                       RegistryAccess registryAccess, Path worldDir) {
        super(false, dimension, RandomSource.m_216335_(seed));
        this.server = server;
        this.seed = seed;
        this.registryAccess = registryAccess;
        this.chunkSource = new ServerChunkCache(this, generator, new RandomState(seed));
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
    }

    @Override
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    @Override
    public long m_7328_() {
        return seed;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public int m_5736_() {
        return chunkSource.m_8481_().seaLevel();
    }

    @Override
    @Nullable
    public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean require) {
        return chunkSource.getChunk(chunkX, chunkZ, status, require);
    }

    private ChunkAccess fullChunk(int x, int z) {
        return chunkSource.getChunk(x >> 4, z >> 4, ChunkStatus.f_62326_, true);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (isOutsideBuildHeight(pos.m_123342_())) return Blocks.f_50016_.m_49966_();
        return fullChunk(pos.m_123341_(), pos.m_123343_()).getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** Sets the block; the replaced block is told (onRemove) and an entity block gets its block entity. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored in this stub. The game's setBlock uses them for neighbour updates
        // and client syncing. This stub also never calls onPlace on the new block and does no
        // light updates, both of which the game does whenever a block changes.
        if (isOutsideBuildHeight(pos.m_123342_())) return false;
        BlockPos at = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        BlockState old = fullChunk(at.m_123341_(), at.m_123343_()).setBlockState(at.m_123341_(), at.m_123342_(), at.m_123343_(), state);
        if (old == state) return false;
        old.m_60734_().m_6810_(old, this, at, state, false);
        if (state.m_60734_() instanceof EntityBlock entityBlock && m_7702_(at) == null) {
            BlockEntity blockEntity = entityBlock.m_142194_(at, state);
            if (blockEntity != null) setBlockEntity(blockEntity);
        }
        return true;
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return fullChunk(x, z).getHeight(type, x, z);
    }

    /** The chunk's biome if it is generated, else the biome source's for the position. */
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        ChunkAccess chunk = chunkSource.getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4, ChunkStatus.NOISE, false);
        if (chunk != null) return chunk.getBiome(pos.m_123341_(), pos.m_123343_());
        return chunkSource.m_8481_().m_62218_().m_203407_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2,
                chunkSource.m_214994_().m_224579_());
    }

    /** No clients are connected to the stand-in server: nothing to send. */
    @Override
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Particles are drawn by clients only. */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** No clients are connected to the stand-in server: no block update packet to send. */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** The level as world generation features see it. */
    public WorldGenLevel generationView() {
        return generationView;
    }

    /** A dry land column near the origin (square rings of 32 blocks outward), one block above its surface. */
    public BlockPos spawnPos() {
        ChunkGenerator generator = chunkSource.m_8481_();
        RandomState randomState = chunkSource.m_214994_();
        for (int ring = 0; ring <= 128; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int x = dx * 32;
                    int z = dz * 32;
                    float[] climate = randomState.m_224579_().climate(x, z);
                    int top = generator.surfaceY(x, z, randomState);
                    if (top >= m_5736_() && climate[2] >= 0.0F && Math.abs(climate[4]) > 0.1F) return new BlockPos(x, top + 1, z);
                }
            }
        }
        return new BlockPos(0, generator.m_214096_(0, 0, Heightmap.Types.WORLD_SURFACE, this, randomState), 0);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }

    /**
     * Reads and writes go straight to the chunk of the position; a chunk not generated yet gets its terrain first
     * (not its features), so features may write into their neighbours.
     */
    private final class GenerationView implements WorldGenLevel {
        private ChunkAccess chunk(int x, int z) {
            return chunkSource.getChunk(x >> 4, z >> 4, ChunkStatus.NOISE, true);
        }

        @Override
        public BlockState m_8055_(BlockPos pos) {
            if (isOutsideBuildHeight(pos.m_123342_())) return Blocks.f_50016_.m_49966_();
            return chunk(pos.m_123341_(), pos.m_123343_()).getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }

        @Override
        public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
            // This stub writes to any chunk, generating it to NOISE if needed, however far away it
            // is. The game's world generation region only lets features write within a small area
            // around the chunk being decorated and logs an error for writes beyond it.
            if (isOutsideBuildHeight(pos.m_123342_())) return false;
            chunk(pos.m_123341_(), pos.m_123343_()).setBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
            return true;
        }

        @Override
        public int m_6924_(Heightmap.Types type, int x, int z) {
            return chunk(x, z).getHeight(type, x, z);
        }

        @Override
        @Nullable
        public BlockEntity m_7702_(BlockPos pos) {
            return ServerLevel.this.m_7702_(pos);
        }

        @Override
        public Holder<Biome> m_204166_(BlockPos pos) {
            return ServerLevel.this.m_204166_(pos);
        }

        @Override
        @Nullable
        public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean require) {
            return chunkSource.getChunk(chunkX, chunkZ, status, require);
        }

        @Override
        public int m_5736_() {
            return ServerLevel.this.m_5736_();
        }

        @Override
        public int m_141937_() {
            return ServerLevel.this.m_141937_();
        }

        @Override
        public int m_151558_() {
            return ServerLevel.this.m_151558_();
        }

        @Override
        public ServerLevel m_6018_() {
            return ServerLevel.this;
        }

        @Override
        public long m_7328_() {
            return seed;
        }
    }
}

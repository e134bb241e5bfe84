// Stand-in for Minecraft's Level (not the real game): a dimension's blocks, block entities, random and side.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(new ResourceLocation("dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("overworld"));
    /**
     * Only encodes here, as the key's location string; Minecraft's dimension key codec also
     * decodes.
     */
    public static final Codec<ResourceKey<Level>> f_46427_ = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ResourceKey<Level> key) {
            return DataResult.success(ops.createString(key.m_135782_().toString()));
        }
    };
    /**
     * Fixed here; Minecraft reads a level's build range from its dimension type.
     */
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    protected Level(boolean isClientSide, ResourceKey<Level> dimension, RandomSource random) {
        this.f_46443_ = isClientSide;
        this.dimension = dimension;
        this.f_46441_ = random;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    public abstract RegistryAccess m_9598_();

    public abstract ChunkSource m_7726_();

    @Override
    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    @Override
    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < m_141937_() || y >= m_151558_();
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Keeps a block entity at its own position (replacing any there) and places it in this level. */
    public void setBlockEntity(BlockEntity blockEntity) {
        // No build-height check and no chunk here: the entity is kept at any position, where
        // Minecraft skips positions outside the build height.
        BlockPos pos = blockEntity.m_58899_();
        blockEntity.setLevel(this);
        blockEntities.put(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /** Adds an entity (an item dropped, a mob spawned) to the level. */
    public boolean addFreshEntity(Entity entity) {
        // Always accepted here; Minecraft's server level refuses an entity whose UUID is already
        // present.
        entity.setLevel(this);
        return entities.add(entity);
    }

    public List<Entity> entities() {
        return entities;
    }

    public abstract void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    public abstract void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);

    public abstract void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    /** Tells comparators beside pos that a container changed; the stand-in has no comparators to tell. */
    public void m_46717_(BlockPos pos, Block block) {
    }
}

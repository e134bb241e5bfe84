/*
 * Describes one kind of ore deposit: its biome key, the block states it places, and a footprint
 * size derived from its cluster settings. The constructor and updateSpawnParameters both end in
 * recalculate. That call rebuilds the diameter and radii and clears the three cached states, so
 * the suppliers are queried again on the next get. The spawn weight is set separately, and
 * getSpawnWeight and getRarity both return it.
 */
package com.valtatro.worldgen;

import com.valtatro.config.ValtatroConfig;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class OreDepositType {
    private final String id;
    private final ResourceKey<Biome> biomeKey;
    private final Supplier<BlockState> surfaceOre;
    private final Supplier<BlockState> deepslateOre;
    private final Supplier<BlockState> rawOre;
    private int maxClusterSpawnSize;
    private int minSpawnTriesPerChunk;
    private double maxDiameter;
    private double spawnWeight = 0.0D;

    private double maxRadius;
    private double avgRadius;

    /**
     * These fields are volatile, so a state cached by one thread is visible to others. Two threads
     * that find the cache empty may each call the supplier, and the last write is the one kept.
     */
    private volatile BlockState cachedSurfaceOre;
    private volatile BlockState cachedDeepslateOre;
    private volatile BlockState cachedRawOre;

    public OreDepositType(String id, ResourceKey<Biome> biomeKey, Supplier<BlockState> surfaceOre, Supplier<BlockState> deepslateOre, Supplier<BlockState> rawOre, int maxClusterSpawnSize, int minSpawnTriesPerChunk) {
        this.id = id;
        this.biomeKey = biomeKey;
        this.surfaceOre = surfaceOre;
        this.deepslateOre = deepslateOre;
        this.rawOre = rawOre;
        this.maxClusterSpawnSize = maxClusterSpawnSize;
        this.minSpawnTriesPerChunk = minSpawnTriesPerChunk;
        this.recalculate();
    }

    /**
     * Merges another set of settings. The cluster size only grows. The spawn tries keep the
     * smallest positive value: a stored value of 0 or below is replaced by any positive input, and
     * input of 0 or below is ignored.
     */
    public void updateSpawnParameters(int maxClusterSize, int minSpawnTries) {
        if (maxClusterSize > this.maxClusterSpawnSize) {
            this.maxClusterSpawnSize = maxClusterSize;
        }
        if (minSpawnTries > 0 && (this.minSpawnTriesPerChunk <= 0 || minSpawnTries < this.minSpawnTriesPerChunk)) {
            this.minSpawnTriesPerChunk = minSpawnTries;
        }
        this.recalculate();
    }

    /**
     * The diameter scales the coal baseline by the cluster size and is capped at 600. With 560 and
     * 17, a size of 17 gives diameter 560, radius 280 and average 231. A size of 34 gives 1120,
     * which is capped to 600, giving radius 300 and average 247.5. The built-in numbers are used
     * only when the config entries are null.
     */
    public void recalculate() {
        int baseCoalDiameter = ValtatroConfig.BASE_COAL_DIAMETER != null ? ValtatroConfig.BASE_COAL_DIAMETER.get() : 560;
        int baseCoalSpawnSize = ValtatroConfig.BASE_COAL_SPAWN_SIZE != null ? ValtatroConfig.BASE_COAL_SPAWN_SIZE.get() : 17;

        double rawDiameter = ((double) maxClusterSpawnSize / baseCoalSpawnSize) * baseCoalDiameter;
        this.maxDiameter = Math.min(rawDiameter, 600.0D);
        
        this.maxRadius = this.maxDiameter / 2.0D;
        this.avgRadius = this.maxRadius * 0.825D;

        // The caches are cleared so the getters fetch fresh states from the suppliers on their
        // next call.
        this.cachedSurfaceOre = null;
        this.cachedDeepslateOre = null;
        this.cachedRawOre = null;
    }

    public String getId() {
        return this.id;
    }
    public ResourceKey<Biome> getBiomeKey() {
        return this.biomeKey;
    }

    /**
     * Caches the supplier's result on first use, falling back to a state built from
     * Blocks.f_50069_ when the supplier gives null. The deepslate and raw getters fall back to
     * this surface state.
     */
    public BlockState getSurfaceOre() {
        BlockState state = cachedSurfaceOre;
        if (state == null) {
            state = surfaceOre.get();
            if (state == null) state = Blocks.f_50069_.m_49966_();
            cachedSurfaceOre = state;
        }
        return state;
    }

    public BlockState getDeepslateOre() {
        BlockState state = cachedDeepslateOre;
        if (state == null) {
            state = deepslateOre != null ? deepslateOre.get() : null;
            if (state == null) state = getSurfaceOre();
            cachedDeepslateOre = state;
        }
        return state;
    }

    public BlockState getRawOre() {
        BlockState state = cachedRawOre;
        if (state == null) {
            state = rawOre != null ? rawOre.get() : null;
            if (state == null) state = getSurfaceOre();
            cachedRawOre = state;
        }
        return state;
    }
    public int getMaxClusterSpawnSize() {
        return this.maxClusterSpawnSize;
    }
    public int getMinSpawnTriesPerChunk() {
        return this.minSpawnTriesPerChunk;
    }
    public double getMaxDiameter() {
        return this.maxDiameter;
    }
    
    public void setSpawnWeight(double weight) {
        this.spawnWeight = weight;
    }
    public double getSpawnWeight() {
        return this.spawnWeight;
    }
    public double getRarity() {
        return this.spawnWeight;
    }
    public double getMaxRadius() {
        return this.maxRadius;
    }
    public double getAvgRadius() {
        return this.avgRadius;
    }
}

/*
 * Places and finds surface indicators for ore deposits during world generation. Land deposits get
 * a tilted oval disk of mixed blocks some way outside their rim, and submerged deposits get ore
 * patches on a nearby river bed. Every decision comes from a RandomSource seeded by the world seed
 * and the chunk's minimum block coordinates through one shared formula. This lets
 * placeIndicatorIfRolled at generation time, findNearestFloatRock for searches and
 * isPlayerNearFloatOre for proximity tests reach the same verdict for a chunk, as long as they
 * make the same draws in the same order. findNearestFloatRock also loads the chunk it picks and
 * runs placement there.
 */
package com.valtatro.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Holds only static methods and the FloatRockResult holder, and keeps no state between calls.
 * Results depend on the arguments, the blocks in the level and what OreDepositManager returns.
 */
public class FloatOreHelper {

    /**
     * Dispatches on inst.isSubmerged: submerged deposits try river-bed ore and all others try a
     * floating rock. A null instance writes nothing and returns false. The result is true only if
     * at least one block was written.
     */
    public static boolean placeIndicatorIfRolled(final WorldGenLevel level, final OreDepositManager.DepositInstance inst, final int chunkMinX, final int chunkMinZ, final long seed) {
        if (inst == null) return false;
        if (inst.isSubmerged) {
            return placePlacerOreIfRolled(level, inst, chunkMinX, chunkMinZ, seed);
        }
        return placeFloatRockIfRolled(level, inst, chunkMinX, chunkMinZ, seed);
    }

    // Alias of placeIndicatorIfRolled
    public static boolean placeBoulderIfRolled(final WorldGenLevel level, final OreDepositManager.DepositInstance inst, final int chunkMinX, final int chunkMinZ, final long seed) {
        return placeIndicatorIfRolled(level, inst, chunkMinX, chunkMinZ, seed);
    }

    public static boolean placeFloatRockIfRolled(final WorldGenLevel level, final OreDepositManager.DepositInstance inst, final int chunkMinX, final int chunkMinZ, final long seed) {
        if (inst == null || inst.isSubmerged) return false;

        // This chunk seed formula is also used in placePlacerOreIfRolled, findNearestFloatRock and
        // isPlayerNearFloatOre. If the constants change here but not there, searches report rocks
        // that were never generated. The multiplication widens chunkMinX to long, so large
        // coordinates do not overflow int.
        final long chunkSeed = seed ^ (chunkMinX * 0x4F9939F508L + chunkMinZ * 0x1EF1565BD5L + 0x3ADE68B1L);
        final RandomSource rand = RandomSource.m_216335_(chunkSeed);

        // Pick a random position inside the chunk
        final int bx = chunkMinX + 4 + rand.m_188503_(8);
        // The two position draws must come before the roll draw, because findNearestFloatRock and
        // isPlayerNearFloatOre replay the sequence in this same order.
        final int bz = chunkMinZ + 4 + rand.m_188503_(8);

        // The single roll is tested twice. First it is checked against 0.0055, the largest tier,
        // as a cheap exit before any distance math. Later it is checked against the tier for this
        // rim distance. Every tier is at most 0.0055, so the early exit never rejects a roll the
        // second test would accept.
        final float roll = rand.m_188501_();
        if (roll > 0.0055f) return false; // Very low base probability, filtered by distance later

        final double u = inst.getNormalizedDistance(bx, bz);
        // A u of 1.0 or less means the point is on or inside the deposit envelope, where no rock
        // goes. Excluding it also keeps 1.0 / u below 1, so rimDist stays positive.
        if (u <= 1.0) return false;

        final double rdx = inst.centerX - bx;
        final double rdz = inst.centerZ - bz;
        final double dist = Math.sqrt(rdx * rdx + rdz * rdz);
        
        // Distance past the rim along the ray from the centre, where dist / u is the point at
        // which u would reach 1 if u grows in proportion to distance. Example: dist 600 and u 1.5
        // give 600 * (1 - 0.667) = 200 blocks, which falls in the 0.0055 tier.
        final double rimDist = dist * (1.0 - 1.0 / u);
        
        // Only spawn floating rocks if they are fairly far from the rim (> 50)
        // and not too far from the rim.
        if (rimDist < 50.0 || rimDist > 2000.0) return false;

        // Distance-based probability: higher closer to the rim.
        float rimProb = 0.002f;
        // Tiers: 0.0055 up to 400 blocks past the rim, 0.0035 up to 1000 blocks, and 0.002 from
        // there to 2000 blocks. findNearestFloatRock and isPlayerNearFloatOre repeat these exact
        // numbers.
        if (rimDist <= 400.0) {
            rimProb = 0.0055f;
        } else if (rimDist <= 1000.0) {
            rimProb = 0.0035f;
        }

        if (roll > rimProb) return false;

        // Generate the float rock oval disk
        return placeTiltedOvalDisk(level, inst, bx, bz, rand, new BlockPos.MutableBlockPos(), rdx, rdz, dist);
    }

    /**
     * Генерация компактного тонкого овального диска под наклоном (float rock).
     */
    public static boolean placeTiltedOvalDisk(final WorldGenLevel level, final OreDepositManager.DepositInstance inst,
                                              final int bx, final int bz, final RandomSource rand,
                                              final BlockPos.MutableBlockPos pos,
                                              final double rdx, final double rdz, final double dist) {
        // Reads the WORLD_SURFACE_WG heightmap. It gives up when that height is not above both
        // m_141937_() and m_5736_() of the level.
        final int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, bx, bz);
        if (surfaceY <= level.m_141937_() || surfaceY <= level.m_5736_()) {
            return false;
        }
        
        // A result equal to m_141937_() means no usable ground, which includes the case where
        // f_49990_ or f_49991_ blocks were met first.
        final int groundY = findSolidGroundY(level, bx, surfaceY, bz, pos);
        
        if (groundY <= level.m_141937_()) {
            return false;
        }
        
        pos.m_122178_(bx, groundY, bz);
        final BlockState surfaceState = level.m_8055_(pos);
        // Each failing test returns false before any block is written, so a rejected spot leaves
        // the level untouched.
        if (surfaceState.m_60795_() || surfaceState.m_60713_(Blocks.f_49990_) ||
            surfaceState.m_60713_(Blocks.f_49991_) || !surfaceState.m_280296_()) {
            return false;
        }

        final OreDepositType deposit = inst.type;
        final BlockState oreBlock = deposit.getSurfaceOre();

        // Unit horizontal vector from the disk position towards the deposit centre. The 0.001
        // floor avoids dividing by zero when the position is the centre itself.
        final double dirX = rdx / Math.max(0.001, dist);
        final double dirZ = rdz / Math.max(0.001, dist);

        final double tiltDeg = 48.0 + 10.0 * rand.m_188500_(); // от 48° до 58°
        final double alpha = Math.toRadians(tiltDeg);
        final double cosA = Math.cos(alpha);
        final double sinA = Math.sin(alpha);

        final double a = 13.5; // длина 27
        final double u0 = 0.0; // Центрируем
        // b and c are the half-widths across the disk and through it. Each adds a scaled random
        // draw, so the order of rand calls here is part of the disk's shape.
        final double b = 4.5 + 1.1 * rand.m_188500_();
        final double c = 1.85 + 0.3 * rand.m_188500_();

        // The inverse squares are computed once so the inner loop only multiplies.
        final double invASq = 1.0 / (a * a);
        final double invBSq = 1.0 / (b * b);
        final double invCSq = 1.0 / (c * c);

        // The disk is centred two blocks below ground, so part of it is buried and part sticks
        // out.
        final int diskCenterY = groundY - 2;
        // 13 blocks each way in x and z covers the long axis, whose horizontal reach is a *
        // cos(alpha), about 9 blocks at 48 degrees. The y span of -16 to 12 around groundY covers
        // a * sin(alpha), about 11.5 blocks at 58 degrees, on either side of a centre two blocks
        // below ground.
        final int maxReach = 13;
        boolean placed = false;

        for (int ox = -maxReach; ox <= maxReach; ox++) {
            for (int oz = -maxReach; oz <= maxReach; oz++) {
                final int targetX = bx + ox;
                final int targetZ = bz + oz;

                for (int oy = -16; oy <= 12; oy++) {
                    final int targetY = groundY + oy;
                    // Heights at or below m_141937_() and at or above m_151558_() are skipped, so
                    // no write falls outside that range.
                    if (targetY <= level.m_141937_() || targetY >= level.m_151558_()) {
                        continue;
                    }

                    final double dx = ox;
                    final double dy = targetY - diskCenterY;
                    final double dz = oz;

                    // Rotates the offset into disk coordinates. u runs along the direction to the
                    // deposit, tilted up by alpha. v is the horizontal cross axis and w is the
                    // disk's normal. When dirX, dirZ is a unit vector these axes are orthogonal,
                    // so ellip <= 1 describes an ellipsoid with half-axes a, b and c.
                    final double u = dx * (cosA * dirX) + dy * sinA + dz * (cosA * dirZ);
                    final double v = -dx * dirZ + dz * dirX;
                    final double w = dx * (-sinA * dirX) + dy * (cosA) + dz * (-sinA * dirZ);

                    final double du = u - u0;
                    // A value of 1 lies on the surface. Example: a point 13.5 blocks along u with
                    // v = w = 0 gives exactly 1, the tip of the long axis.
                    final double ellip = du * du * invASq + v * v * invBSq + w * w * invCSq;

                    // Синусоидальный шум для бугристых краев
                    final double noise = 0.1 * Math.sin(targetX * 0.7 + targetY * 0.5) * Math.cos(targetZ * 0.7 + targetY * 0.5);
                    // The noise moves the threshold by at most 0.1, so the edge sits between about
                    // 95% and 105% of each half-axis. It depends only on block coordinates, so the
                    // same block always gets the same bump.
                    if (ellip + noise > 1.0) {
                        continue;
                    }

                    pos.m_122178_(targetX, targetY, targetZ);
                    final BlockState current = level.m_8055_(pos);
                    // Blocks of f_50752_ are never overwritten. Every other state inside the
                    // shape, including air, is replaced.
                    if (current.m_60713_(Blocks.f_50752_)) {
                        continue;
                    }

                    // One draw per written block picks its state from bands cut at 0.15, 0.55,
                    // 0.75 and 0.9. Only the lowest band is ore, and it takes the deepslate
                    // variant below y 0.
                    final float oreRoll = rand.m_188501_();
                    BlockState toPlace;
                    if (oreRoll < 0.15f) {
                        toPlace = targetY < 0 ? deposit.getDeepslateOre() : oreBlock;
                    } else if (oreRoll < 0.55f) {
                        toPlace = Blocks.f_50069_.m_49966_();
                    } else if (oreRoll < 0.75f) {
                        toPlace = Blocks.f_50334_.m_49966_();
                    } else if (oreRoll < 0.9f) {
                        toPlace = Blocks.f_152496_.m_49966_();
                    } else {
                        toPlace = Blocks.f_152550_.m_49966_();
                    }
                    // Writes with flag value 2. placed turns true on the first write, so the
                    // method reports whether any block was set.
                    level.m_7731_(pos, toPlace, 2);
                    placed = true;
                }
            }
        }

        return placed;
    }

    /**
     * Авто-маркер на дне реки/озера.
     */
    public static boolean placePlacerOreIfRolled(final WorldGenLevel level, final OreDepositManager.DepositInstance inst, final int chunkMinX, final int chunkMinZ, final long seed) {
        if (inst == null || !inst.isSubmerged) return false;

        // Uses the same chunk seed as the other methods. Its first draw is the chunk gate, which
        // findNearestFloatRock and isPlayerNearFloatOre replay as their first draw too.
        final long chunkSeed = seed ^ (chunkMinX * 0x4F9939F508L + chunkMinZ * 0x1EF1565BD5L + 0x3ADE68B1L);
        final RandomSource rand = RandomSource.m_216335_(chunkSeed);

        // 35% базовый шанс спавна в этом чанке
        if (rand.m_188501_() > 0.35f) return false;

        final int chunkCenterX = chunkMinX + 8;
        final int chunkCenterZ = chunkMinZ + 8;
        final double rdx = inst.centerX - chunkCenterX;
        final double rdz = inst.centerZ - chunkCenterZ;
        final double distSq = rdx * rdx + rdz * rdz;
        // The chunk centre must lie within 1500 blocks of the deposit centre. The comparison is
        // done on squares, so no square root is needed.
        if (distSq > 1500.0 * 1500.0) return false;

        final double u = inst.getNormalizedDistance(chunkCenterX, chunkCenterZ);
        if (u <= 1.0) return false; // Inside the envelope

        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The biome is sampled at the chunk centre at m_5736_() height. The chunk counts only if
        // that is a river biome, and each pocket is checked again below.
        final Holder<Biome> biome = level.m_204166_(pos.m_122178_(chunkCenterX, level.m_5736_(), chunkCenterZ));
        if (!OreDepositManager.isRiverBiome(biome)) return false;

        final OreDepositType deposit = inst.type;
        final BlockState oreBlock = deposit.getSurfaceOre();
        boolean anyPlaced = false;

        // Spawn 1-2 pockets of exposed ore near the river bed
        final int pockets = 1 + rand.m_188503_(2); // 1 or 2
        for (int p = 0; p < pockets; p++) {
            final int px = chunkMinX + 3 + rand.m_188503_(10);
            final int pz = chunkMinZ + 3 + rand.m_188503_(10);

            // A pocket whose own spot is not a river biome is skipped, but the draws already made
            // for it still count, so later pockets keep the same values.
            final Holder<Biome> spotBiome = level.m_204166_(pos.m_122178_(px, level.m_5736_(), pz));
            if (!OreDepositManager.isRiverBiome(spotBiome)) continue;

            // Find bed depth
            int seaLevel = level.m_5736_();
            // bedY starts at m_141937_(), the value meaning no bed was found.
            int bedY = level.m_141937_();
            // Scans 21 heights down from m_5736_(), passing over f_49990_ blocks. It stops at the
            // first block whose fluid state is m_76178_, that passes m_280296_ and that is not
            // m_60795_. Any other block is passed over as well.
            for (int y = seaLevel; y >= seaLevel - 20; y--) {
                pos.m_122178_(px, y, pz);
                BlockState s = level.m_8055_(pos);
                if (s.m_60713_(Blocks.f_49990_)) continue;
                if (s.m_60819_().m_76178_() && s.m_280296_() && !s.m_60795_()) {
                    bedY = y;
                    break;
                }
            }

            if (bedY <= level.m_141937_()) continue;

            // Only spawn where the bed is covered by water
            pos.m_122178_(px, bedY + 1, pz);
            if (!level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                continue;
            }

            // Cover a radius of 1-2 around this core with ores
            int radius = 1 + rand.m_188503_(2);
            for (int ox = -radius; ox <= radius; ox++) {
                for (int oz = -radius; oz <= radius; oz++) {
                    // Keeps only cells inside a circle of the radius: radius 1 keeps 5 cells and
                    // radius 2 keeps 13.
                    if (ox * ox + oz * oz > radius * radius) continue;
                    
                    int tx = px + ox;
                    int tz = pz + oz;
                    
                    // Each column finds its own bed with the same scan as the core, so the ore
                    // follows an uneven bed rather than the core's height.
                    int localBedY = level.m_141937_();
                    for (int y = seaLevel; y >= seaLevel - 20; y--) {
                        pos.m_122178_(tx, y, tz);
                        BlockState s = level.m_8055_(pos);
                        if (s.m_60713_(Blocks.f_49990_)) continue;
                        if (s.m_60819_().m_76178_() && s.m_280296_() && !s.m_60795_()) {
                            localBedY = y;
                            break;
                        }
                    }
                    
                    if (localBedY <= level.m_141937_()) continue;
                    
                    // Assign exposed ore in the top 2 layers of the bed
                    for (int dy = 0; dy >= -1; dy--) {
                        pos.m_122178_(tx, localBedY + dy, tz);
                        BlockState current = level.m_8055_(pos);
                        // Skips f_50752_, m_60795_ and f_49990_ blocks, so the water above the bed
                        // is never turned into ore.
                        if (current.m_60713_(Blocks.f_50752_) || current.m_60795_() || current.m_60713_(Blocks.f_49990_)) {
                            continue;
                        }
                        
                        float roll = rand.m_188501_();
                        if (roll < 0.4f) { // 40% chance to place ore per block
                            // The choice uses the block's own y: below 0 it takes the deposit's
                            // deepslate ore, otherwise the surface ore.
                            BlockState oreState = localBedY + dy < 0 ? deposit.getDeepslateOre() : oreBlock;
                            level.m_7731_(pos, oreState, 2);
                            anyPlaced = true;
                        }
                    }
                }
            }
        }

        return anyPlaced;
    }

    /**
     * Найти уровень твердой породы/рыхлого грунта снизу.
     */
    public static int findSolidGroundY(final WorldGenLevel level, final int x, final int startY, final int z, final BlockPos.MutableBlockPos pos) {
        // Starts two blocks above startY, but never at or above m_151558_(), and scans at most 41
        // heights down without going below m_141937_(). Example: a startY of 70 scans from 72 down
        // to 32.
        int y = Math.min(startY + 2, level.m_151558_() - 1);
        final int minY = Math.max(level.m_141937_(), y - 40);
        while (y >= minY) {
            pos.m_122178_(x, y, z);
            final BlockState s = level.m_8055_(pos);
            // Air, blocks in the two tags, and BushBlock or DoublePlantBlock plants are passed
            // over, so the result is the block under the vegetation.
            if (s.m_60795_() || s.m_204336_(BlockTags.f_13035_) || s.m_204336_(BlockTags.f_13106_) ||
                s.m_60734_() instanceof BushBlock ||
                s.m_60734_() instanceof DoublePlantBlock) {
                y--;
                continue;
            }
            if (s.m_60713_(Blocks.f_49990_) || 
                s.m_60713_(Blocks.f_49991_)) {
                // Meeting f_49990_ or f_49991_ returns the m_141937_() value, the same as finding
                // nothing, so callers reject spots covered by those blocks.
                return level.m_141937_();
            }
            // Returns the first remaining block that passes m_280296_. Any other block keeps the
            // scan going.
            if (s.m_280296_()) {
                return y;
            }
            y--;
        }
        return level.m_141937_();
    }

    /**
     * Результат поиска ближайшего индикатора месторождения.
     */
    public static class FloatRockResult {
        public final int x;
        /**
         * For land results y is the found ground height, or the heightmap height if no ground was
         * found. For submerged results it is two below m_5736_().
         */
        public final int y;
        public final int z;
        public final OreDepositType type;
        public final OreDepositManager.DepositInstance instance;
        /**
         * Squared horizontal distance from the player's x and z to (x, z).
         */
        public final double distSq;
        public FloatRockResult(int x, int y, int z, OreDepositType type, OreDepositManager.DepositInstance instance, double distSq) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.type = type;
            this.instance = instance;
            this.distSq = distSq;
        }
    }

    /**
     * Gets the nearest deposit from OreDepositManager and returns null if there is none. It then
     * replays the chunk rolls to find that deposit's indicator spot closest to the player. The
     * chosen chunk is loaded and its placement code runs before the result is built.
     */
    public static FloatRockResult findNearestFloatRock(final ServerLevel level, final int playerX, final int playerZ, String oreFilter, final int maxRadiusCells) {
        // Find the nearest deposit first
        OreDepositManager.FoundDeposit found = OreDepositManager.getInstance().findNearestDeposit(level, playerX, playerZ, oreFilter, maxRadiusCells);
        if (found == null) return null;

        final OreDepositManager.DepositInstance inst = found.instance;
        // This must be the seed the chunks were generated with, or the replayed rolls will not
        // match.
        long seed = level.m_7328_();

        if (inst.isSubmerged) {
            // For submerged deposits, we scan only for river bed placer spots
            double maxPlacerDistSq = 1520.0 * 1520.0;
            // Box of chunk indices around the deposit. 1500 blocks is about 94 chunks on each
            // side.
            int minChunkX = (int) Math.floor((inst.centerX - 1500) / 16.0);
            int maxChunkX = (int) Math.ceil((inst.centerX + 1500) / 16.0);
            int minChunkZ = (int) Math.floor((inst.centerZ - 1500) / 16.0);
            int maxChunkZ = (int) Math.ceil((inst.centerZ + 1500) / 16.0);

            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int bestPx = 0, bestPz = 0;
            double bestDistSq = Double.MAX_VALUE;
            boolean foundAny = false;

            // Steps two chunks at a time on each axis, so only about a quarter of the chunks in
            // the box are tested.
            for (int cx = minChunkX; cx <= maxChunkX; cx += 2) {
                int chunkMinX = cx << 4;
                double cdx = chunkMinX + 8.0 - inst.centerX;
                double cdxSq = cdx * cdx;
                for (int cz = minChunkZ; cz <= maxChunkZ; cz += 2) {
                    int chunkMinZ = cz << 4;
                    double cdz = chunkMinZ + 8.0 - inst.centerZ;
                    if (cdxSq + cdz * cdz > maxPlacerDistSq) continue;

                    // Replays the first draw of placePlacerOreIfRolled for this chunk. A chunk
                    // that failed the 35% gate there never got ore, so it is skipped here.
                    long chunkSeed = seed ^ (chunkMinX * 0x4F9939F508L + chunkMinZ * 0x1EF1565BD5L + 0x3ADE68B1L);
                    RandomSource rand = RandomSource.m_216335_(chunkSeed);
                    if (rand.m_188501_() > 0.35f) continue;

                    int testX = chunkMinX + 8;
                    int testZ = chunkMinZ + 8;
                    double dist = Math.sqrt(cdx * cdx + cdz * cdz);
                    if (dist > 1500.0) continue;
                    if (inst.getNormalizedDistance(testX, testZ) <= 1.0) continue;

                    Holder<Biome> b = level.m_204166_(pos.m_122178_(testX, level.m_5736_(), testZ));
                    if (!OreDepositManager.isRiverBiome(b)) continue;

                    // Distance is measured to the chunk centre, not to a pocket. The values are
                    // cast to double before squaring so the int product cannot overflow.
                    double dPlayerSq = (double) (testX - playerX) * (testX - playerX) + (double) (testZ - playerZ) * (testZ - playerZ);
                    if (dPlayerSq < bestDistSq) {
                        bestDistSq = dPlayerSq;
                        bestPx = testX;
                        bestPz = testZ;
                        foundAny = true;
                    }
                }
            }

            if (!foundAny) {
                // With no qualifying chunk, the spot falls back to the centre plus 70 on both
                // axes, which need not be a river.
                bestPx = inst.centerX + 70;
                bestPz = inst.centerZ + 70;
                bestDistSq = (double) (bestPx - playerX) * (bestPx - playerX) + (double) (bestPz - playerZ) * (bestPz - playerZ);
            }

            // Requests chunk (bestPx >> 4, bestPz >> 4) before writing, then reruns river-bed
            // placement there with the same seed. Example: a bestPx of -37 gives chunk -3 and
            // minimum block -48.
            level.m_6522_(bestPx >> 4, bestPz >> 4, ChunkStatus.f_62326_, true);
            placePlacerOreIfRolled(level, inst, bestPx >> 4 << 4, bestPz >> 4 << 4, seed);
            return new FloatRockResult(bestPx, level.m_5736_() - 2, bestPz, inst.type, inst, bestDistSq);
        }

        // For land deposits - search chunks within radius for spawned floating rocks
        double maxR = Math.max(inst.radiusA, inst.radiusB);
        // Example: radii 300 and 200 give 300 * 1.3 + 2050 = 2440 blocks. That is about 153 chunks
        // on each side, so roughly 306 by 306 chunk seeds are tested, less the corners cut by the
        // circle check.
        double maxSearchDist = maxR * 1.3 + 2050.0;
        double maxSearchDistSq = maxSearchDist * maxSearchDist;

        int minChunkX = (int) Math.floor((inst.centerX - maxSearchDist) / 16.0);
        int maxChunkX = (int) Math.ceil((inst.centerX + maxSearchDist) / 16.0);
        int minChunkZ = (int) Math.floor((inst.centerZ - maxSearchDist) / 16.0);
        int maxChunkZ = (int) Math.ceil((inst.centerZ + maxSearchDist) / 16.0);

        int bestBx = 0, bestBz = 0;
        double bestDistSq = Double.MAX_VALUE;
        boolean foundAny = false;
        long bestChunkSeed = 0;

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            int chunkMinX = cx << 4;
            double chunkCenterX = chunkMinX + 8.0;
            double cdx = chunkCenterX - inst.centerX;
            double cdxSq = cdx * cdx;

            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                int chunkMinZ = cz << 4;
                double chunkCenterZ = chunkMinZ + 8.0;
                double cdz = chunkCenterZ - inst.centerZ;
                
                if (cdxSq + cdz * cdz > maxSearchDistSq) continue;

                // Replays placeFloatRockIfRolled with the same draw order: two position draws,
                // then the roll. The envelope and rim checks read no random values, so drawing the
                // roll after them still yields the third value.
                long chunkSeed = seed ^ (chunkMinX * 0x4F9939F508L + chunkMinZ * 0x1EF1565BD5L + 0x3ADE68B1L);
                RandomSource rand = RandomSource.m_216335_(chunkSeed);

                int bx = chunkMinX + 4 + rand.m_188503_(8);
                int bz = chunkMinZ + 4 + rand.m_188503_(8);

                double u = inst.getNormalizedDistance(bx, bz);
                if (u <= 1.0) continue; // Inside deposit? don't spawn

                double rdx = inst.centerX - bx;
                double rdz = inst.centerZ - bz;
                double dist = Math.sqrt(rdx * rdx + rdz * rdz);
                
                double rimDist = dist * (1.0 - 1.0 / u);
                if (rimDist < 50.0 || rimDist > 2000.0) continue;

                float rimProb = 0.002f;
                if (rimDist <= 400.0) rimProb = 0.0055f;
                else if (rimDist <= 1000.0) rimProb = 0.0035f;

                float roll = rand.m_188501_();
                // Only the tier test is applied here. Generation's extra 0.0055 check never
                // changes the outcome, so leaving it out gives the same result.
                if (roll <= rimProb) {
                    double dPlayerSq = (double) (bx - playerX) * (bx - playerX) + (double) (bz - playerZ) * (bz - playerZ);
                    if (dPlayerSq < bestDistSq) {
                        bestDistSq = dPlayerSq;
                        bestBx = bx;
                        bestBz = bz;
                        // The chunk seed is kept so the disk can be built from it below.
                        bestChunkSeed = chunkSeed;
                        foundAny = true;
                    }
                }
            }
        }

        if (!foundAny) {
            // Fallback: a point on a halo around the deposit, facing the player
            double angle = Math.atan2(playerZ - inst.centerZ, playerX - inst.centerX);
            double haloDist = maxR + 150.0;
            bestBx = inst.centerX + (int)(Math.cos(angle) * haloDist);
            bestBz = inst.centerZ + (int)(Math.sin(angle) * haloDist);
            bestDistSq = (double) (bestBx - playerX) * (bestBx - playerX) + (double) (bestBz - playerZ) * (bestBz - playerZ);
            // With no chunk to copy, the seed comes from the halo point's block coordinates
            // through the same formula.
            bestChunkSeed = seed ^ (bestBx * 0x4F9939F508L + bestBz * 0x1EF1565BD5L + 0x3ADE68B1L);
        }

        // Load chunk and place the floating rock disk, unless the chunk placed this deposit's rock as it generated
        level.m_6522_(bestBx >> 4, bestBz >> 4, ChunkStatus.f_62326_, true);
        
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        // surfY and groundY only feed the reported y. placeTiltedOvalDisk does its own height
        // lookup.
        int surfY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, bestBx, bestBz);
        final int groundY = findSolidGroundY(level, bestBx, surfY, bestBz, scratch);
        
        double rdx = inst.centerX - bestBx;
        double rdz = inst.centerZ - bestBz;
        double dist = Math.sqrt(rdx * rdx + rdz * rdz);
        // Instances are compared by reference. The disk is built when nothing was rolled, or when
        // the deposit chosen for this chunk's centre within 2000 blocks is a different instance.
        // It uses a fresh source from bestChunkSeed.
        if (!foundAny || OreDepositManager.getInstance().getDepositWithinDistance(seed, (bestBx >> 4 << 4) + 8, (bestBz >> 4 << 4) + 8, 2000.0) != inst)
            placeTiltedOvalDisk(level, inst, bestBx, bestBz, RandomSource.m_216335_(bestChunkSeed), scratch, rdx, rdz, dist);
        
        // Reports groundY when a ground block was found, otherwise the heightmap height.
        return new FloatRockResult(bestBx, groundY > level.m_141937_() ? groundY : surfY, bestBz, inst.type, inst, bestDistSq);
    }

    /**
     * Проверить, находится ли игрок в пределах 16 блоков от точки индикатора,
     * сгенерированной в одном из чанков 3x3 вокруг игрока.
     */
    public static boolean isPlayerNearFloatOre(final ServerLevel level, final int playerX, final int playerY, final int playerZ) {
        final long seed = OreDepositManager.getInstance().getWorldSeed();
        // Block bounds of the 3x3 chunk area around the player. >> 4 rounds down, so negative
        // coordinates map correctly; for example, -1 falls in chunk -1.
        final int playerChunkX = playerX >> 4;
        final int playerChunkZ = playerZ >> 4;
        final int minBlockX = (playerChunkX - 1) << 4;
        final int maxBlockX = (playerChunkX + 1) << 4;
        final int minBlockZ = (playerChunkZ - 1) << 4;
        final int maxBlockZ = (playerChunkZ + 1) << 4;

        // Cells are widened by one in each direction, so deposits from neighbouring cells are also
        // tested.
        final int minCellX = Math.floorDiv(minBlockX, OreDepositManager.CELL_SIZE) - 1;
        final int maxCellX = Math.floorDiv(maxBlockX, OreDepositManager.CELL_SIZE) + 1;
        final int minCellZ = Math.floorDiv(minBlockZ, OreDepositManager.CELL_SIZE) - 1;
        final int maxCellZ = Math.floorDiv(maxBlockZ, OreDepositManager.CELL_SIZE) + 1;

        List<OreDepositManager.DepositInstance> candidateInstances = new ArrayList<>(4);
        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                OreDepositManager.DepositInstance inst = OreDepositManager.getInstance().getCellDepositInstance(seed, cellX, cellZ);
                // contains keeps each instance only once when several cells return it, so no
                // instance is tested twice per chunk.
                if (inst != null && !candidateInstances.contains(inst)) {
                    candidateInstances.add(inst);
                }
            }
        }
        
        if (candidateInstances.isEmpty()) return false;

        // Iterate over the 3x3 chunks around the player
        for (int cx = playerChunkX - 1; cx <= playerChunkX + 1; cx++) {
            int chunkMinX = cx << 4;
            for (int cz = playerChunkZ - 1; cz <= playerChunkZ + 1; cz++) {
                int chunkMinZ = cz << 4;
                long chunkSeed = seed ^ (chunkMinX * 0x4F9939F508L + chunkMinZ * 0x1EF1565BD5L + 0x3ADE68B1L);

                for (OreDepositManager.DepositInstance inst : candidateInstances) {
                    // A fresh source for each instance restarts the chunk's sequence, as
                    // generation does. Sharing one source across instances would shift every later
                    // draw.
                    RandomSource rand = RandomSource.m_216335_(chunkSeed);

                    if (!inst.isSubmerged) {
                        // Land floating rock spawn check
                        int bx = chunkMinX + 4 + rand.m_188503_(8);
                        int bz = chunkMinZ + 4 + rand.m_188503_(8);

                        float roll = rand.m_188501_();
                        if (roll > 0.0055f) continue;

                        double u = inst.getNormalizedDistance(bx, bz);
                        if (u <= 1.0) continue;

                        double rdx = inst.centerX - bx;
                        double rdz = inst.centerZ - bz;
                        double dist = Math.sqrt(rdx * rdx + rdz * rdz);
                        
                        double rimDist = dist * (1.0 - 1.0 / u);
                        if (rimDist < 50.0 || rimDist > 2000.0) continue;

                        float rimProb = 0.002f;
                        if (rimDist <= 400.0) rimProb = 0.0055f;
                        else if (rimDist <= 1000.0) rimProb = 0.0035f;

                        if (roll <= rimProb) {
                            // Check distance from player to spawned rock coordinates
                            double dX = playerX - bx;
                            double dZ = playerZ - bz;
                            // 256 is 16 squared, so this is true when the player is within 16
                            // blocks horizontally of the rock's drawn position.
                            if (dX * dX + dZ * dZ <= 256.0) {
                                return true;
                            }
                        }
                    } else {
                        // River placer check
                        if (rand.m_188501_() > 0.35f) continue;

                        int chunkCenterX = chunkMinX + 8;
                        int chunkCenterZ = chunkMinZ + 8;

                        double rdx = inst.centerX - chunkCenterX;
                        double rdz = inst.centerZ - chunkCenterZ;
                        double distSq = rdx * rdx + rdz * rdz;
                        if (distSq > 1500.0 * 1500.0) continue;

                        double u = inst.getNormalizedDistance(chunkCenterX, chunkCenterZ);
                        if (u <= 1.0) continue;
                        // Unlike findNearestFloatRock, this tests every chunk in the area rather
                        // than every other one, and it uses the chunk centre as the spot.
                        if (!OreDepositManager.isRiverBiome(level.m_204166_(new BlockPos(chunkCenterX, level.m_5736_(), chunkCenterZ)))) continue;

                        double dX = playerX - chunkCenterX;
                        double dZ = playerZ - chunkCenterZ;
                        // The same 16-block horizontal test, measured here from the chunk centre
                        // rather than from a pocket.
                        if (dX * dX + dZ * dZ <= 256.0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}

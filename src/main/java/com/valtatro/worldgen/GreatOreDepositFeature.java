package com.valtatro.worldgen;

import com.valtatro.config.ValtatroConfig;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Great Ore Deposit Feature
 * Places large oval ore deposits, carved either as bowls or as raised plateaus with cliffs.
 */
public class GreatOreDepositFeature extends Feature<NoneFeatureConfiguration> {

    // Performance-tuning constants evaluated on class initialization
    // Precompute cache values to avoid expensive Math.pow calls inside tight 3D loops.
    private static final double[] BOTTOM_CRUST_TABLE = new double[6];
    static {
        for (int i = 0; i < 6; i++) {
            // Entry i is (i/6)^1.2. For example, entry 0 is 0, entry 3 ≈ 0.435 and entry 5 ≈ 0.80.
            // The lowest layer of the ore body therefore never gets ore. Only indices 0..5 exist,
            // matching the depthY < 6 guard where the table is read.
            BOTTOM_CRUST_TABLE[i] = Math.pow(i / 6.0, 1.2);
        }
    }

    public GreatOreDepositFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos pos = context.m_159777_();
        RandomSource random = context.m_225041_();

        int minDepthY = ValtatroConfig.MIN_DEPTH_Y.get();

        // Evaluated every chunk to honor live configuration toggles
        final boolean replaceCaveAir = ValtatroConfig.REPLACE_CAVE_AIR.get();
        final boolean bowlShaped = ValtatroConfig.BOWL_SHAPED.get();

        long seed = level.m_7328_();
        int chunkMinX = pos.m_123341_();
        int chunkMinZ = pos.m_123343_();

        // Compute helper values used by multiple columns
        final int seaLevel = level.m_5736_();
        final int waterLevel = seaLevel - 1; // the y that water blocks occupy when column submerged

        // 1. Resolve native world biome and chunk sampler context
        BiomeSource biomeSource = context.m_159775_().m_62218_();
        
        // Query the sampler from the level's chunk source random state
        Climate.Sampler sampler = null;
        RandomState randomState = null;
        // Any exception from either call leaves sampler null and falls through to the manager's
        // cached values. randomState can still be non-null if only the second call throws, and it
        // is passed on as is.
        try {
            randomState = level.m_6018_().m_7726_().m_214994_();
            sampler = randomState.m_224579_();
        } catch (Exception ignored) {
            // Fall back to manager defaults below
        }

        // Fall back to the manager-cached context
        if (sampler == null) {
            sampler = OreDepositManager.getInstance().getCurrentSampler();
        }
        if (biomeSource == null) {
            biomeSource = OreDepositManager.getInstance().getCurrentBiomeSource();
        }

        // Bind the resolved context to the global manager
        if (sampler != null && biomeSource != null) {
            OreDepositManager.getInstance().setContext(sampler, biomeSource);
        }

        // 2. Find if any deposit intersects this chunk
        OreDepositManager.DepositInstance inst = OreDepositManager.getInstance().getDepositIntersectingChunk(seed, chunkMinX, chunkMinZ);
        if (inst == null) {
            return false;
        }

        // 3. Post-validate deposit against the current terrain global fluid level and biome (safety check)
        if (sampler != null && biomeSource != null) {
            if (!OreDepositManager.getInstance().isDepositValid(inst, sampler, biomeSource)) {
                return false;
            }
        }

        // 4. Compute terrain-adaptive elevation
        inst.computeDynamicElevation(level, context.m_159775_(), randomState, minDepthY);

        int dynamicFloorY = inst.getDynamicFloorY();
        int dynamicMinDepthY = inst.getDynamicMinDepthY(minDepthY);

        // Adaptive margin scaled by the radius so tiny deposits don't fade across the whole chunk
        final double avgRadius = (inst.radiusA + inst.radiusB) * 0.5;
        // Fade margin in normalised units. Example: a radius-40 bowl gets max(0.18, 6/40) = 0.18.
        // A radius-40 raised deposit gets 28/40 = 0.7. Radii under 10 count as 10, giving 0.6 for
        // a bowl and 2.8 for a raised deposit.
        final double marginU = inst.isRaisedBowl
                ? Math.max(0.35, 28.0 / Math.max(10.0, avgRadius))
                : Math.max(0.18, 6.0 / Math.max(10.0, avgRadius));

        // Determine if we should place snow layers on top of blocks
        final boolean depositHasSnow = inst.hasSnowNearby != null ? inst.hasSnowNearby : true;

        // Per-chunk cache for quart-resolution (4×4 block) natural snow weight.
        // Values: 0 = not yet computed, 2 = computed and >= 0.75, 1 = computed and > 0, -1 = computed and <= 0.
        final byte[] quartSnowCache = new byte[16];

        boolean anyPlaced = false;
        BlockPos.MutableBlockPos mutPos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos scratchPos = new BlockPos.MutableBlockPos();

        // Iterate chunk columns (16×16)
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = chunkMinX + dx;
                int z = chunkMinZ + dz;

                // Compute normalized distance
                double u = inst.getNormalizedDistance(x, z);

                // If distance is way beyond scatter margin, skip quick
                if (u > 1.0 + marginU) {
                    continue;
                }

                // Handle outside column (scattering / dome placement)
                if (u > 1.0) {
                    // Columns whose heightmap already lies below the working depth get no scatter
                    // or talus.
                    int rawHeightmapY = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                    if (rawHeightmapY >= dynamicMinDepthY) {
                        int naturalSurfaceY = findSolidSurfaceY(level, x, rawHeightmapY, z, scratchPos);
                        if (naturalSurfaceY >= dynamicMinDepthY) {
                            mutPos.m_122178_(x, naturalSurfaceY, z);
                            BlockState naturalSurfaceState = level.m_8055_(mutPos);
                            if (naturalSurfaceState.m_60713_(Blocks.f_50752_)) continue;

                            if (inst.isRaisedBowl) {
                                // Tilted Slope Cliff Terminator Rim (one-sided directional slope)
                                double ux = Math.cos(inst.rotation + 0.35);
                                double uz = Math.sin(inst.rotation + 0.35);
                                double ddx = x - inst.centerX;
                                double ddz = z - inst.centerZ;
                                double proj = (ddx * ux + ddz * uz) / Math.max(1.0, avgRadius);

                                // Steep straight cliff face rising in a single direction (sloped ~3.5 blocks across radius)
                                double cliffHeightOffset = proj * 3.5;

                                // Blend in local surface height so cliff face matches terrain boundary instead of floating rim radius
                                double localGroundRelief = (naturalSurfaceY - inst.getAverageRimY()) * 0.22;
                                localGroundRelief = Math.max(-4.0, Math.min(4.0, localGroundRelief));

                                // Jagged layered noise
                                long noiseSeed = Double.doubleToRawLongBits(inst.skewSeed) ^ 0x9E3779B97F4A7C15L;
                                double nx1 = simplex2D(noiseSeed, x * 0.035, z * 0.035) * 1.8;
                                double nx2 = simplex2D(noiseSeed ^ 0x5DEECE66DL, x * 0.07, z * 0.07) * 0.9;
                                double tiltNoise = nx1 + nx2;

                                double tiltY = dynamicFloorY + cliffHeightOffset + localGroundRelief + tiltNoise;

                                // Dynamic physical clearance: elevate beyond the outer bowl rim perimeter to prevent self-intersections
                                int maxRimY = inst.getMaxRimY();
                                // The ceiling clamp runs after the rim clearance, so near the
                                // world top the ceiling wins. tiltY can then end up below maxRimY
                                // + 4.
                                tiltY = Math.max(tiltY, maxRimY + 4.0);

                                // Enforce physical world ceiling bounds (20 blocks below maximum world height)
                                int worldMaxY = level.m_151558_();
                                tiltY = Math.min(worldMaxY - 20, tiltY);

                                // Scale talus slope spread dynamically with build size
                                double riseHeight = Math.max(4.0, tiltY - naturalSurfaceY);
                                double slopeHeight = 0.5 * riseHeight;
                                // Example: a 30-block rise gives a talus 15 high and 13.5 wide. A
                                // 10-block rise is widened to 8, and a 60-block rise is capped at
                                // 26.
                                double slopeWidth = Math.max(8.0, Math.min(26.0, 0.45 * riseHeight));

                                double distOut = (u - 1.0) * avgRadius;
                                long talusSeed = Double.doubleToRawLongBits(inst.skewSeed) ^ 0x4B3A1C2DL;
                                double talusNoise = simplex2D(talusSeed, x * 0.10, z * 0.10) * 1.0;
                                double targetOutDist = distOut + talusNoise;

                                if (targetOutDist <= slopeWidth) {
                                    // s is clamped at 0 when noise pulls the distance negative.
                                    // The height scale is (1 - s)^1.7, for example ≈ 0.31 at s =
                                    // 0.5.
                                    double s = Math.max(0.0, targetOutDist / slopeWidth);
                                    double hScale = Math.pow(1.0 - s, 1.7);
                                    double screeNoise = simplex2D(talusSeed ^ 0x999999937L, x * 0.16, z * 0.16) * 0.6;
                                    int slopeSurfaceY = (int) Math.round(naturalSurfaceY + slopeHeight * hScale + screeNoise * (1.0 - s));

                                    // Scan down for the first natural stone block; the loose layer reaches down to it
                                    int stoneBaseY = naturalSurfaceY - 3;
                                    for (int y = naturalSurfaceY; y >= naturalSurfaceY - 6 && y > dynamicMinDepthY; y--) {
                                        scratchPos.m_122178_(x, y, z);
                                        BlockState b = level.m_8055_(scratchPos);
                                        if (b.m_60713_(Blocks.f_50069_) || b.m_60713_(Blocks.f_152550_) || 
                                            b.m_60713_(Blocks.f_50122_) || b.m_60713_(Blocks.f_50228_) || 
                                            b.m_60713_(Blocks.f_50334_)) {
                                            stoneBaseY = y;
                                            break;
                                        }
                                    }

                                    // Clear trees and other blocks above the talus surface
                                    // Clamped to stay below the world height limit
                                    int maxClearY = Math.min(worldMaxY - 1, Math.max(rawHeightmapY + 2, slopeSurfaceY + 1));
                                    for (int y = maxClearY; y > slopeSurfaceY; y--) {
                                        scratchPos.m_122178_(x, y, z);
                                        BlockState s2 = level.m_8055_(scratchPos);
                                        if (!s2.m_60795_()) {
                                            level.m_7731_(scratchPos, Blocks.f_50016_.m_49966_(), 2);
                                        }
                                    }

                                    // Place loose blocks from the talus surface down to the stone base
                                    BlockPos.MutableBlockPos colPos = scratchPos.m_122178_(x, Math.max(level.m_5736_(), naturalSurfaceY), z);
                                    var colBiome = level.m_204166_(colPos);

                                    for (int y = slopeSurfaceY; y >= stoneBaseY; y--) {
                                        mutPos.m_122178_(x, y, z);

                                        // Unconditionally overwrite all blocks inside the talus column
                                        BlockState newState = getLooseGroundBlock(colBiome, Double.doubleToRawLongBits(inst.skewSeed), x, y, z);
                                        level.m_7731_(mutPos, newState, 2);
                                        anyPlaced = true;
                                    }
                                    // Talus columns skip the ground scatter below. Columns beyond
                                    // the talus width fall through to it.
                                    continue;
                                }
                            }

                            // Independent Ground/Gravel Scatter matching bowl-shaped ground bounds
                            int targetY = naturalSurfaceY;
                            BlockState state = naturalSurfaceState;
                            // For fluid surfaces this descends to the first non-fluid, non-air
                            // block. It stops at dynamicMinDepthY even if that block is still
                            // fluid; the check below then skips it.
                            if (state.m_60713_(Blocks.f_49990_) || !state.m_60819_().m_76178_()) {
                                targetY = naturalSurfaceY;
                                while (targetY > dynamicMinDepthY) {
                                    scratchPos.m_122178_(x, targetY, z);
                                    BlockState s = level.m_8055_(scratchPos);
                                    if (!s.m_60713_(Blocks.f_49990_) && s.m_60819_().m_76178_() && !s.m_60795_()) {
                                        break;
                                    }
                                    targetY--;
                                }
                                mutPos.m_122178_(x, targetY, z);
                                state = level.m_8055_(mutPos);
                            }

                            // Only scatter above solid ground
                            if (!state.m_60795_() && !state.m_60713_(Blocks.f_49990_) && state.m_60819_().m_76178_()) {
                                if (state.m_60713_(Blocks.f_49991_) || state.m_60713_(Blocks.f_50752_)) continue;

                                // Skip logs and leaves
                                if (state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_)) {
                                    continue;
                                }

                                // Scatter chance is highly ore-attracted: high right outside the boundary,
                                // dropping sharply with distance. Plus structured 2D dither for organic texture.
                                double edgeNorm = (u - 1.0) / marginU;
                                // edgeNorm is 0 at the rim and 1 at the outer margin, giving a
                                // chance of 0.8 down to 0. Example: halfway out gives 0.5^1.3 ×
                                // 0.8 ≈ 0.32, before the ±0.15 dither.
                                double scatterProb = Math.pow(1.0 - edgeNorm, 1.3) * 0.8;

                                // Apply structured 2D spatial dither (+/- 15% modulation) for organic blobs
                                long ditherSeed = Double.doubleToRawLongBits(inst.skewSeed) ^ 0xBEEFBEEFL;
                                double dNoise = simplex2D(ditherSeed, x * 0.18, z * 0.18) * 0.15;
                                scatterProb = Math.max(0.0, Math.min(1.0, scatterProb + dNoise));

                                if (random.m_188500_() < scatterProb) {
                                    BlockState scatterState;
                                    // Shore treatment covers positions up to 3 blocks above the
                                    // water level.
                                    if (inst.isSubmerged && (targetY <= waterLevel + 3)) {
                                        // river/shore edge scatter
                                        GroundBlocks riverGround = getRiverGroundBlocks(Double.doubleToRawLongBits(inst.skewSeed), x, z);
                                        scatterState = (random.m_188500_() < 0.55) ? riverGround.topBlock : getDepositSurfaceStone(random);
                                    } else {
                                        // high-elevation surface scatter
                                        scatterState = getDepositSurfaceStone(random);
                                    }

                                    level.m_7731_(mutPos, scatterState, 2);
                                    anyPlaced = true;

                                    // Richer underground scatter seeps
                                    if (random.m_188500_() < 0.4) {
                                        scratchPos.m_122178_(x, targetY - 1, z);
                                        BlockState under = level.m_8055_(scratchPos);
                                        if (under.m_280296_() && !under.m_60713_(Blocks.f_50752_) && !under.m_60713_(Blocks.f_49990_) &&
                                            !under.m_204336_(BlockTags.f_13106_) && !under.m_204336_(BlockTags.f_13035_)) {
                                            level.m_7731_(scratchPos, Blocks.f_50069_.m_49966_(), 2);
                                        }
                                    }

                                    // Clear plants or snow layers above scatter
                                    scratchPos.m_122178_(x, targetY + 1, z);
                                    BlockState above = level.m_8055_(scratchPos);
                                    if (above.m_60734_() instanceof BushBlock || above.m_60734_() instanceof DoublePlantBlock || above.m_60713_(Blocks.f_50125_)) {
                                        level.m_7731_(scratchPos, Blocks.f_50016_.m_49966_(), 2);
                                    }
                                }
                            }
                        }
                    }
                    continue;
                }

                // Inside the elliptical deposit (u <= 1.0)
                OreDepositType type = inst.type;

                // Carve the column from surfY down to dynamicMinDepthY
                int heightmapY = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);

                // If heightmap is below our floor, nothing to carve here
                if (heightmapY < dynamicMinDepthY) continue;

                // Determine actual surface topsoil Y and submersion state
                int naturalSurfaceY = findSolidSurfaceY(level, x, heightmapY, z, scratchPos);
                if (naturalSurfaceY < dynamicMinDepthY) {
                    continue;
                }
                mutPos.m_122178_(x, naturalSurfaceY, z);
                BlockState naturalSurfaceState = level.m_8055_(mutPos);

                boolean originalSubmerged = false;
                int seabedY = naturalSurfaceY; // Topmost solid y below the water
                int surfaceYForFluid = naturalSurfaceY; // Topmost fluid block y when submerged
                // Determine whether the column currently contains water
                if (!naturalSurfaceState.m_60713_(Blocks.f_49990_) && naturalSurfaceState.m_60819_().m_76178_()) {
                    // Surface block is not a fluid: peek at sea level - 1 for water above it
                    scratchPos.m_122178_(x, waterLevel, z);
                    BlockState slState = level.m_8055_(scratchPos);
                    if (slState.m_60713_(Blocks.f_49990_) || !slState.m_60819_().m_76178_()) {
                        originalSubmerged = true;
                        surfaceYForFluid = waterLevel;
                    }
                } else {
                    // Surface block is water or another fluid
                    originalSubmerged = true;
                    surfaceYForFluid = naturalSurfaceY;
                }

                // Find seabed by scanning downward from surfaceYForFluid; ends at the world bottom if none is found
                if (originalSubmerged) {
                    int bY = surfaceYForFluid;
                    // If no solid block is found, the scan stops at level.m_141937_(), and that
                    // becomes the seabed.
                    while (bY > level.m_141937_()) {
                        scratchPos.m_122178_(x, bY, z);
                        BlockState ss = level.m_8055_(scratchPos);
                        if (!ss.m_60713_(Blocks.f_49990_) && ss.m_60819_().m_76178_() && !ss.m_60795_()) {
                            break;
                        }
                        bY--;
                    }
                    seabedY = bY;
                }

                double rimY = inst.getInterpolatedRimY(x, z);

                // Add subtle rolling floor bumps using large-scale simplex noise (up to about +/- 3.6 blocks),
                // faded out towards u = 0.5.
                double floorNoise = 0.0;
                if (u < 0.50) {
                    // Slope factor: 1.0 in core, fades to 0.0 exactly by u=0.50
                    double slopeFactor = (u < 0.25) ? 1.0 : (0.50 - u) * 4.0;
                    // Smoothstep blending curve for seamless terrain blending
                    slopeFactor = slopeFactor * slopeFactor * (3.0 - 2.0 * slopeFactor);

                    long noiseSeed = Double.doubleToRawLongBits(inst.skewSeed) ^ 0x9E3779B97F4A7C15L;
                    double n1 = simplex2D(noiseSeed, x * 0.012, z * 0.012);            // large bumps (wavelength ~83.3 blocks)
                    double n2 = simplex2D(noiseSeed ^ 0x5DEECE66DL, x * 0.025, z * 0.025); // smaller relief (wavelength ~40 blocks)
                    floorNoise = ((2.4 * n1) + (1.2 * n2)) * slopeFactor;
                }

                double centerFloorY = dynamicFloorY + floorNoise;

                // Compute normalized crater elevation PROFILE (crater from floorY to rimY)
                double targetSurfaceY;

                // Cliff distance and width, also used for plateau placement and tree re-placement
                double cliffDist = 999.0;
                double cliffSlopeWidth = 3.0;

                if (inst.isRaisedBowl) {
                    // Tilted Slope Cliff Terminator Rim
                    double ux = Math.cos(inst.rotation + 0.35);
                    double uz = Math.sin(inst.rotation + 0.35);
                    double ddx = x - inst.centerX;
                    double ddz = z - inst.centerZ;
                    double proj = (ddx * ux + ddz * uz) / Math.max(1.0, avgRadius);

                    double cliffHeightOffset = proj * 3.5;
                    double localGroundRelief = (naturalSurfaceY - inst.getAverageRimY()) * 0.22;
                    localGroundRelief = Math.max(-4.0, Math.min(4.0, localGroundRelief));

                    long noiseSeed = Double.doubleToRawLongBits(inst.skewSeed) ^ 0x9E3779B97F4A7C15L;
                    double n1 = simplex2D(noiseSeed, x * 0.035, z * 0.035);
                    double n2 = simplex2D(noiseSeed ^ 0x5DEECE66DL, x * 0.07, z * 0.07);
                    double tiltNoise = (n1 * 1.8) + (n2 * 0.9);

                    double tiltY = dynamicFloorY + cliffHeightOffset + localGroundRelief + tiltNoise;

                    // Dynamic physical clearance: elevate beyond the outer bowl rim perimeter to prevent self-intersections
                    int maxRimY = inst.getMaxRimY();
                    // The same order as outside the deposit: rim clearance first, then the ceiling
                    // clamp, so the ceiling always has the last word.
                    tiltY = Math.max(tiltY, maxRimY + 4.0);

                    // Enforce physical world ceiling bounds (20 blocks below maximum world height)
                    int worldMaxY = level.m_151558_();
                    tiltY = Math.min(worldMaxY - 20, tiltY);

                    cliffDist = (1.0 - u) * avgRadius;

                    double noiseCliff = simplex2D(noiseSeed ^ 0x88492041L, x * 0.12, z * 0.12) * 0.4;
                    cliffDist += noiseCliff;

                    // Scale the geological plateau and talus slope dynamically with deposit size radius
                    double riseHeight = Math.max(1.0, tiltY - naturalSurfaceY);
                    cliffSlopeWidth = Math.max(1.8, Math.min(3.2, riseHeight / 7.0));

                    double centerY = naturalSurfaceY + riseHeight * 0.5;

                    // cliffDist is the inward distance from the rim in blocks, plus up to ±0.4 of
                    // noise. The slope width is riseHeight / 7, clamped to 1.8..3.2. Example: a
                    // 14-block rise gives width 2.0. Past that width the full plateau height
                    // applies. Inside it the profile smooth-steps from half the rise up to tiltY.
                    // At or beyond the rim line it stays at half the rise.
                    if (cliffDist >= cliffSlopeWidth) {
                        targetSurfaceY = tiltY; // Absolute solid continuous tilted plateau
                    } else if (cliffDist > 0.0) {
                        double s = cliffDist / cliffSlopeWidth;
                        double smootherstep = s * s * (3.0 - 2.0 * s);
                        targetSurfaceY = centerY + (tiltY - centerY) * smootherstep;
                    } else {
                        targetSurfaceY = centerY; // Past the cliff line: talus apex height
                    }
                } else {
                    // Crater logic
                    double uFloor = 0.28;
                    if (u <= uFloor) {
                        targetSurfaceY = centerFloorY;
                    } else {
                        // Example: u = 0.64 gives t = 0.5 and tp ≈ 0.42, so the blend is ≈ 0.38.
                        // The surface sits 38% of the way from the floor up to the rim.
                        double t = (u - uFloor) / (1.0 - uFloor); // 0..1
                        double tp = t * Math.sqrt(Math.sqrt(t)); // t^(1.25)
                        double smootherstep = tp * tp * (3.0 - 2.0 * tp);
                        targetSurfaceY = centerFloorY + (rimY - centerFloorY) * smootherstep;
                    }

                    // Edge cliff blend to match unmodified natural elevation (avoid edge scarps)
                    if (u >= 0.94) {
                        double blend = (u - 0.94) / 0.06; // 0..1
                        double smoothBlend = blend * blend * (3.0 - 2.0 * blend);
                        targetSurfaceY = targetSurfaceY * (1.0 - smoothBlend) + naturalSurfaceY * smoothBlend;
                    }

                    // Never raise the crater surface above the natural surface
                    if (targetSurfaceY > naturalSurfaceY) {
                        targetSurfaceY = naturalSurfaceY;
                    }
                }

                // Round natural or adjusted profile targetY
                int surfaceY = (int) Math.round(targetSurfaceY);

                // Submerged columns: keep the carved surface at or below the seabed
                if (inst.isSubmerged && originalSubmerged) {
                    surfaceY = Math.min(surfaceY, seabedY);
                }

                // Save any trees or other blocks sitting above the natural surface so they can be
                // moved up onto the raised plateau
                int savedTreeCount = 0;
                // At most 40 blocks per column are kept. Any more above are cleared and not
                // restored.
                int[] savedTreeDy = new int[40];
                BlockState[] savedTreeStates = new BlockState[40];

                // Blocks are saved only where the surface rises and the column is not at the very
                // edge (u ≤ 0.98).
                if (inst.isRaisedBowl && surfaceY > naturalSurfaceY && u <= 0.98) {
                    int worldMaxY = level.m_151558_();
                    // Scan upward, clamped to the world height
                    int maxScanY = Math.min(worldMaxY - 1, Math.max(heightmapY + 2, naturalSurfaceY + 36));
                    for (int y = naturalSurfaceY + 1; y <= maxScanY && savedTreeCount < 40; y++) {
                        scratchPos.m_122178_(x, y, z);
                        BlockState b = level.m_8055_(scratchPos);
                        if (!b.m_60795_() && !b.m_60713_(Blocks.f_49990_) && !b.m_60713_(Blocks.f_49991_) && !b.m_60713_(Blocks.f_50752_)) {
                            savedTreeDy[savedTreeCount] = y - naturalSurfaceY;
                            savedTreeStates[savedTreeCount] = b;
                            savedTreeCount++;
                        }
                    }
                }

                // Clear vegetation above the surface so snow layers and final terrain
                // are not obstructed by trees or leaves.
                // For submerged deposits the scan reaches at least up to the water surface.
                int scanTopY = Math.max(heightmapY + 8, naturalSurfaceY + 8);
                if (inst.isSubmerged) {
                    scanTopY = Math.max(scanTopY, waterLevel + 1);
                }
                scanTopY = Math.min(level.m_151558_() - 1, scanTopY);
                int topY = scanTopY;
                while (topY + 1 < level.m_151558_()) {
                    scratchPos.m_122178_(x, topY + 1, z);
                    BlockState aboveTop = level.m_8055_(scratchPos);
                    if (aboveTop.m_60795_()) break;
                    topY++;
                }
                scanTopY = topY;

                // The clearing pass is skipped when the surface sits at or below
                // level.m_141937_().
                if (scanTopY > surfaceY && surfaceY > level.m_141937_()) {
                    for (int y = scanTopY; y > surfaceY; y--) {
                        scratchPos.m_122178_(x, y, z);
                        BlockState s = level.m_8055_(scratchPos);
                        // Submerged deposits: refill with water at or below the water level; everything else is cleared to air
                        if (inst.isSubmerged && y <= waterLevel) {
                            if (!s.m_60713_(Blocks.f_49990_)) {
                                level.m_7731_(scratchPos, Blocks.f_49990_.m_49966_(), 2);
                            }
                        } else if (!s.m_60795_()) {
                            level.m_7731_(scratchPos, Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }

                int bottomY = dynamicMinDepthY;
                // The floor rises with u². Example: with min depth -20 and surfaceY 60, the cap is
                // 56. At u = 0 the floor is -20, and at u = 0.5 it is -20 + 76 × 0.25 = -1.
                if (bowlShaped && !inst.isRaisedBowl) {
                    int maxSteppedDepth = Math.max(dynamicMinDepthY, surfaceY - 4);
                    // The result is clamped so the floor never rises above the carved surface.
                    bottomY = (int) Math.round(dynamicMinDepthY + (maxSteppedDepth - dynamicMinDepthY) * (u * u));
                    if (bottomY > surfaceY) bottomY = surfaceY;
                }

                // Cache terrain ground blocks for river and surface blocks to eliminate helper call overhead in the Y loop
                GroundBlocks cachedRiverGround = null;
                if (inst.isSubmerged) {
                    long skewSeedRaw = Double.doubleToRawLongBits(inst.skewSeed);
                    cachedRiverGround = getRiverGroundBlocks(skewSeedRaw, x, z);
                }

                GroundBlocks cachedPlateauGround = null;
                if (inst.isRaisedBowl) {
                    // The biome is sampled no lower than sea level, so seabed columns read the
                    // biome at the water surface.
                    var colBiome = level.m_204166_(scratchPos.m_122178_(x, Math.max(level.m_5736_(), naturalSurfaceY), z));
                    cachedPlateauGround = getBiomeGroundBlocks(colBiome, naturalSurfaceState);
                }

                // Placement pass
                boolean hasSavedSedimentAtSurface = false; // surface block was replaced with river sediment
                for (int y = surfaceY; y >= bottomY; y--) {
                    mutPos.m_122178_(x, y, z);
                    BlockState current = level.m_8055_(mutPos);
                    if (current.m_60713_(Blocks.f_50752_)) continue; // bedrock

                    // Air below the natural surface is left empty unless cave-air replacement is
                    // on. This keeps caves open through the deposit. Positions at or above the
                    // natural surface are always filled, which is how a raised plateau is built up
                    // out of air.
                    if (!current.m_60795_() || y >= naturalSurfaceY || replaceCaveAir) {

                        // Distance from floor (Y) to determine edge crust density
                        int depthY = y - bottomY;

                        // Raised bowl: ground blocks on the plateau top, layered ore strata in the cliff body
                        if (inst.isRaisedBowl && cachedPlateauGround != null) {
                            // The biome ground blocks form the top four layers, and only on the
                            // full plateau. Cliff slope columns show strata all the way up.
                            if (cliffDist >= cliffSlopeWidth && y >= surfaceY - 3) {
                                // Plateau top: the biome's ground blocks in the top four layers
                                BlockState newState;
                                if (y == surfaceY) {
                                    newState = cachedPlateauGround.topBlock;
                                } else {
                                    newState = cachedPlateauGround.subBlock;
                                }
                                level.m_7731_(mutPos, newState, 2);
                                anyPlaced = true;
                            } else {
                                // Preliminary threshold check
                                int distStrata = inst.getDistanceToOreStrata(y);
                                boolean isOreAtThisY = distStrata == 0;

                                // Apply varied spatial organic dithering to strata transition and edges
                                long scatterSeed = Double.doubleToRawLongBits(inst.skewSeed) ^ ((long) x * 3129871L) ^ ((long) z * 116129781L) ^ ((long) y * 999999937L);
                                double val = coordinateHash(x, z, scatterSeed);

                                if (isOreAtThisY) {
                                    boolean isCenterStrat = inst.isOreStrata(y + 1) && inst.isOreStrata(y - 1);
                                    if (!isCenterStrat && val < 0.15) {
                                        isOreAtThisY = false;
                                    }
                                } else if (distStrata == 1) {
                                    if (val < 0.35) isOreAtThisY = true;
                                } else if (distStrata == 2) {
                                    if (val < 0.15) isOreAtThisY = true;
                                }

                                // No ore in the lowest four layers
                                if (depthY < 4) {
                                    isOreAtThisY = false;
                                }

                                BlockState stateToPlace;
                                if (y >= 8) {
                                    if (isOreAtThisY) {
                                        if (u <= 0.55 && random.m_188500_() < 0.35) {
                                            stateToPlace = type.getRawOre();
                                        } else {
                                            stateToPlace = type.getSurfaceOre();
                                        }
                                    } else {
                                        stateToPlace = getDepositSurfaceStone(random);
                                    }
                                } else if (y < 0) {
                                    if (isOreAtThisY) {
                                        if (u <= 0.55 && random.m_188500_() < 0.35) {
                                            stateToPlace = type.getRawOre();
                                        } else {
                                            stateToPlace = type.getDeepslateOre();
                                        }
                                    } else {
                                        stateToPlace = Blocks.f_152550_.m_49966_();
                                    }
                                } else {
                                    // Between y = 0 and 7 the lower block is chosen with chance (8
                                    // - y) / 8. Example: 1.0 at y = 0, 0.5 at y = 4 and 0.125 at y
                                    // = 7.
                                    double depthProb = (8.0 - y) / 8.0;
                                    boolean isDeepslateTiling = random.m_188500_() < depthProb;
                                    if (isOreAtThisY) {
                                        if (u <= 0.55 && random.m_188500_() < 0.35) {
                                            stateToPlace = type.getRawOre();
                                        } else {
                                            stateToPlace = isDeepslateTiling ? type.getDeepslateOre() : type.getSurfaceOre();
                                        }
                                    } else {
                                        stateToPlace = isDeepslateTiling ? Blocks.f_152550_.m_49966_() : getDepositSurfaceStone(random);
                                    }
                                }

                                level.m_7731_(mutPos, stateToPlace, 2);
                                anyPlaced = true;
                            }
                        }
                        // Outer surface ring: stone, or river sediment for submerged deposits
                        else if (y == surfaceY && u > 0.78) {
                            BlockState surfaceState;
                            if (inst.isSubmerged && cachedRiverGround != null) {
                                surfaceState = getSubmergedSurfaceBlock(cachedRiverGround, surfaceY, waterLevel, u, avgRadius, x, z, Double.doubleToRawLongBits(inst.skewSeed), random);
                                if (surfaceState == cachedRiverGround.topBlock) {
                                    hasSavedSedimentAtSurface = true;
                                }
                            } else {
                                surfaceState = getDepositSurfaceStone(random);
                            }
                            level.m_7731_(mutPos, surfaceState, 2);
                            anyPlaced = true;
                        } else {
                        // The span is at least 1, so a column with surfaceY == bottomY does not
                        // divide by zero.
                        double ySpan = Math.max(1, surfaceY - bottomY);
                        double yRel = (y - bottomY) / ySpan;
                        yRel = Math.max(0.0, Math.min(1.0, yRel));

                        // Profile: the ore body narrows towards the floor
                        double floorFactor = 0.28 + 0.72 * Math.pow(yRel, 0.65);
                        double depthU = u / Math.max(0.01, floorFactor);

                        double density;
                        if (depthU > 0.78) {
                            density = 0.0;
                        } else if (depthU > 0.45) {
                            // Shell fade-out between the core and the edge
                            double t = (0.78 - depthU) / 0.33;
                            density = t * Math.sqrt(Math.sqrt(t)); // t^(1.25)
                        } else {
                            density = 1.0;
                        }

                        // Thin out the ore in the bottom layers
                        // Uses lookup table to avoid expensive Math.pow calls in tight 3D loops
                        if (depthY < 6) {
                            // depthY is y - bottomY and the loop never goes below bottomY, so the
                            // index here is always 0..5.
                            density *= BOTTOM_CRUST_TABLE[depthY];
                        }

                        // Apply edge jitter
                        if (density > 0.0 && density < 1.0) {
                            // Jitter of ±0.08 is only applied to partial densities, so the solid
                            // core and the empty outer shell keep their exact values.
                            double jitter = Math.sin(0.25 * x + 0.15 * y) * Math.cos(0.25 * z + 0.15 * y);
                            density += jitter * 0.08;
                            density = Math.max(0.0, Math.min(1.0, density));
                        }

                        boolean placeOre = random.m_188500_() < density;

                        // Noisy stone/deepslate transition between y = 8 and y = -8
                        boolean useDeepslate;
                        if (y >= 8) {
                            useDeepslate = false;
                        } else if (y <= -8) {
                            useDeepslate = true;
                        } else {
                            // ySnap is 0 at y = 8 and 1 at y = -8. The three wave terms add at
                            // most ±0.52 before clamping, which makes the boundary ragged rather
                            // than flat.
                            double ySnap = (8.0 - y) / 16.0;
                            double hashNoise = 0.22 * Math.sin(0.18 * x + 0.25 * y) + 0.18 * Math.cos(0.18 * z - 0.25 * y) + 0.12 * Math.sin(0.35 * (x + z) + 0.10 * y);
                            double ds = ySnap + hashNoise;
                            ds = Math.max(0.0, Math.min(1.0, ds));
                            useDeepslate = random.m_188500_() < ds;
                        }

                        // Surface texture depth (estimated depth below water level for submerged columns)
                        int depthBelowWater = waterLevel - surfaceY;

                        // Accumulate sub-surface layer state matching the natural column texture
                        BlockState stateToPlace;
                        if (!useDeepslate) {
                            if (placeOre) {
                                if (inst.isSubmerged && surfaceY <= waterLevel && y == surfaceY && cachedRiverGround != null && depthBelowWater <= 10) {
                                    // The sediment chance is 0.35 down to 6 blocks deep, then
                                    // falls linearly: 0.21 at 8 deep and 0.07 at 10 deep. Beyond
                                    // 10 blocks the branch is not taken at all.
                                    double sedProb = (depthBelowWater <= 6) ? 0.35 : 0.35 * (11.0 - depthBelowWater) / 5.0;
                                    if (random.m_188500_() < sedProb) {
                                        stateToPlace = cachedRiverGround.topBlock;
                                        hasSavedSedimentAtSurface = true;
                                    } else {
                                        if (depthU <= 0.28) {
                                            // The raw-ore chance is 0.55 at depthU 0 and about
                                            // 0.22 at depthU 0.14. It reaches 0 at depthU 0.28.
                                            double rawOreProb = Math.pow((0.28 - depthU) / 0.28, 1.3) * 0.55;
                                            stateToPlace = (random.m_188500_() < rawOreProb) ? type.getRawOre() : type.getSurfaceOre();
                                        } else {
                                            stateToPlace = type.getSurfaceOre();
                                        }
                                    }
                                } else {
                                    if (depthU <= 0.28) {
                                        double rawOreProb = Math.pow((0.28 - depthU) / 0.28, 1.3) * 0.55;
                                        stateToPlace = (random.m_188500_() < rawOreProb) ? type.getRawOre() : type.getSurfaceOre();
                                    } else {
                                        stateToPlace = type.getSurfaceOre();
                                    }
                                }
                            } else {
                                // Exposed surface: river sediment or surface stone
                                if (y == surfaceY) {
                                    if (inst.isSubmerged && cachedRiverGround != null) {
                                        stateToPlace = getSubmergedSurfaceBlock(cachedRiverGround, surfaceY, waterLevel, u, avgRadius, x, z, Double.doubleToRawLongBits(inst.skewSeed), random);
                                        if (stateToPlace == cachedRiverGround.topBlock) {
                                            hasSavedSedimentAtSurface = true;
                                        }
                                    } else {
                                        stateToPlace = getDepositSurfaceStone(random);
                                    }
                                } else {
                                    // Check if the block directly above was replaced with sediment at the saved surface
                                    if (y == surfaceY - 1 && hasSavedSedimentAtSurface && cachedRiverGround != null) {
                                        stateToPlace = cachedRiverGround.subBlock;
                                    } else {
                                        stateToPlace = Blocks.f_50069_.m_49966_();
                                    }
                                }
                            }
                        } else {
                            if (placeOre) {
                                if (inst.isSubmerged && surfaceY <= waterLevel && y == surfaceY && cachedRiverGround != null && depthBelowWater <= 10) {
                                    double sedProb = (depthBelowWater <= 6) ? 0.35 : 0.35 * (11.0 - depthBelowWater) / 5.0;
                                    if (random.m_188500_() < sedProb) {
                                        stateToPlace = cachedRiverGround.topBlock;
                                        hasSavedSedimentAtSurface = true;
                                    } else {
                                        if (depthU <= 0.28) {
                                            double rawOreProb = Math.pow((0.28 - depthU) / 0.28, 1.3) * 0.55;
                                            stateToPlace = (random.m_188500_() < rawOreProb) ? type.getRawOre() : type.getDeepslateOre();
                                        } else {
                                            stateToPlace = type.getDeepslateOre();
                                        }
                                    }
                                } else {
                                    if (depthU <= 0.28) {
                                        double rawOreProb = Math.pow((0.28 - depthU) / 0.28, 1.3) * 0.55;
                                        stateToPlace = (random.m_188500_() < rawOreProb) ? type.getRawOre() : type.getDeepslateOre();
                                    } else {
                                        stateToPlace = type.getDeepslateOre();
                                    }
                                }
                            } else {
                                // Exposed submerged surface gets river sediment; everything else stays deepslate
                                if (y == surfaceY) {
                                    if (inst.isSubmerged && cachedRiverGround != null) {
                                        stateToPlace = getSubmergedSurfaceBlock(cachedRiverGround, surfaceY, waterLevel, u, avgRadius, x, z, Double.doubleToRawLongBits(inst.skewSeed), random);
                                        if (stateToPlace == cachedRiverGround.topBlock) {
                                            hasSavedSedimentAtSurface = true;
                                        }
                                    } else {
                                        stateToPlace = Blocks.f_152550_.m_49966_();
                                    }
                                } else {
                                    // Check if the block directly above was replaced with sediment at the saved surface
                                    if (y == surfaceY - 1 && hasSavedSedimentAtSurface && cachedRiverGround != null) {
                                        stateToPlace = cachedRiverGround.subBlock;
                                    } else {
                                        stateToPlace = Blocks.f_152550_.m_49966_();
                                    }
                                }
                            }
                        }

                            level.m_7731_(mutPos, stateToPlace, 2);
                            anyPlaced = true;
                        }
                    }
                }

                // Re-place any saved trees at surfaceY + their original height offset
                // if the column lies on the raised plateau top
                if (savedTreeCount > 0 && cliffDist >= cliffSlopeWidth) {
                    for (int i = 0; i < savedTreeCount; i++) {
                        int replaceY = surfaceY + savedTreeDy[i];
                        if (replaceY < level.m_151558_()) {
                            scratchPos.m_122178_(x, replaceY, z);
                            level.m_7731_(scratchPos, savedTreeStates[i], 2);
                            anyPlaced = true;
                        }
                    }
                }

                // Place snow layers on top of the surface or ice on submerged columns in cold areas.
                // The natural snow weight is cached per quart (4×4 columns); simplex noise adds
                // organic clumping to the ice and snow patches.
                double naturalSnow = 0.0;
                if (depositHasSnow && biomeSource != null && sampler != null) {
                    int quartX = x >> 2;
                    int quartZ = z >> 2;
                    // This is the same slot scheme as the cache declaration: the low two bits of
                    // each quart coordinate.
                    int quartIdx = ((quartX & 3) << 2) | (quartZ & 3);
                    byte cached = quartSnowCache[quartIdx];
                    if (cached != 0) {
                        // Cached weights come back quantised to 1.0, 0.55 or 0.0, not the original
                        // value. A first sample of 0.3 therefore reads as 0.55 for the quart's
                        // other columns.
                        naturalSnow = (cached == 2) ? 1.0 : (cached == 1 ? 0.55 : 0.0);
                    } else {
                        naturalSnow = OreDepositManager.getInstance().getNaturalSnowWeight(biomeSource, sampler, x, surfaceY, z);
                        // Byte 0 is reserved for "not computed", so a weight of exactly 0.0 is
                        // stored as -1 and never resampled.
                        byte toCache = (byte) (naturalSnow >= 0.75 ? 2 : (naturalSnow > 0.0 ? 1 : -1));
                        quartSnowCache[quartIdx] = toCache;
                        if (toCache == -1) naturalSnow = 0.0;
                    }
                }

                // Ice goes at the water level only when the carved surface lies below it.
                if (inst.isSubmerged && surfaceY < waterLevel) {
                    scratchPos.m_122178_(x, waterLevel, z);
                    boolean isIce = false;
                    if (naturalSnow > 0.1) {
                        if (naturalSnow >= 0.75) {
                            isIce = true;
                        } else {
                            long iceNoiseSeed = Double.doubleToRawLongBits(inst.skewSeed) ^ 0x7F4A7C159E3779B9L;
                            double ice = simplex2D(iceNoiseSeed, x * 0.08, z * 0.08) * 0.2;
                            double p = naturalSnow + ice;
                            p = Math.max(0.0, Math.min(1.0, p));
                            isIce = coordinateHash(x, z, iceNoiseSeed) < p;
                        }
                    }
                    if (isIce) {
                        level.m_7731_(scratchPos, Blocks.f_50126_.m_49966_(), 2);
                        anyPlaced = true;
                    }
                }

                if (surfaceY >= waterLevel || !inst.isSubmerged) {
                    scratchPos.m_122178_(x, surfaceY + 1, z);
                    BlockState aboveSurface = level.m_8055_(scratchPos);
                    if (naturalSnow > 0.0) {
                        long snowDitherSeed = Double.doubleToRawLongBits(inst.skewSeed) ^ 0x6a09e667f3bcc908L;
                        double snowDither = simplex2D(snowDitherSeed, x * 0.14, z * 0.14) * 0.16;
                        double snowP = naturalSnow + snowDither;
                        snowP = Math.max(0.0, Math.min(1.0, snowP));
                        double coordHash = coordinateHash(x, z, snowDitherSeed);
                        // At 0.85 and above, snow is placed in every column. Below that, the
                        // coordinate hash decides, so the pattern is the same on any rerun.
                        boolean shouldPlaceSnow = (snowP >= 0.85) || (coordHash < snowP);
                        if (shouldPlaceSnow &&
                            (aboveSurface.m_60795_() || aboveSurface.m_247087_() ||
                             aboveSurface.m_60713_(Blocks.f_50125_))) {
                            level.m_7731_(scratchPos, Blocks.f_50125_.m_49966_(), 2);
                            // Activate the snowy property of the underlying surface grass block
                            mutPos.m_122178_(x, surfaceY, z);
                            BlockState surfaceState = level.m_8055_(mutPos);
                            if (surfaceState.m_60713_(Blocks.f_50440_)) {
                                level.m_7731_(mutPos, surfaceState.m_61124_(BlockStateProperties.f_61451_, true), 2);
                            }
                        }
                    }
                }
            }
        }

        // Place a float boulder for this deposit if rolled
        boolean boulderPlaced = FloatOreHelper.placeBoulderIfRolled(level, inst, chunkMinX, chunkMinZ, seed);

        // The result is true only if at least one block or a boulder was placed.
        return anyPlaced || boulderPlaced;
    }

    // ----------------------------------------------------------------
    // Ground (dirt / gravel) biome block selector
    // ----------------------------------------------------------------

    private static class GroundBlocks {
        final BlockState topBlock;
        final BlockState subBlock;
        final boolean isSnowy;

        GroundBlocks(BlockState top, BlockState sub, boolean isSnowy) {
            this.topBlock = top;
            this.subBlock = sub;
            this.isSnowy = isSnowy;
        }
    }

    /**
     * The natural surface block decides first. Biome checks apply only when it matches none of the
     * listed materials, and the final fallback is fixed.
     */
    private static GroundBlocks getBiomeGroundBlocks(Holder<Biome> biome, BlockState naturalSurfaceState) {
        // 1. Inspect the original surface block and keep known ground materials
        if (naturalSurfaceState != null && !naturalSurfaceState.m_60795_() &&
            !naturalSurfaceState.m_60713_(Blocks.f_49990_) &&
            !naturalSurfaceState.m_60713_(Blocks.f_49991_) &&
            !naturalSurfaceState.m_60713_(Blocks.f_50752_)) {
            
            // Grass-like surfaces keep their own block over dirt
            if (naturalSurfaceState.m_60713_(Blocks.f_50440_) ||
                naturalSurfaceState.m_60713_(Blocks.f_50599_) ||
                naturalSurfaceState.m_60713_(Blocks.f_50195_)) {
                return new GroundBlocks(naturalSurfaceState, Blocks.f_50493_.m_49966_(), false);
            }
            
            // Sand, red sand / terracotta and mud surfaces map to their usual top and sub blocks
            if (naturalSurfaceState.m_60713_(Blocks.f_49992_)) {
                return new GroundBlocks(Blocks.f_49992_.m_49966_(), Blocks.f_50062_.m_49966_(), false);
            }
            if (naturalSurfaceState.m_60713_(Blocks.f_49993_) || naturalSurfaceState.m_204336_(BlockTags.f_198156_)) {
                return new GroundBlocks(Blocks.f_49993_.m_49966_(), Blocks.f_50352_.m_49966_(), false);
            }
            if (naturalSurfaceState.m_60713_(Blocks.f_220864_) || naturalSurfaceState.m_60713_(Blocks.f_220834_)) {
                return new GroundBlocks(Blocks.f_220864_.m_49966_(), Blocks.f_220864_.m_49966_(), false);
            }
        }

        // 2. Default biome-based fallbacks if no custom natural surface state is found
        if (biome != null) {
            if (OreDepositManager.isDesertBiome(biome)) {
                return new GroundBlocks(Blocks.f_49992_.m_49966_(), Blocks.f_50062_.m_49966_(), false);
            } else if (OreDepositManager.isBadlandsBiome(biome)) {
                return new GroundBlocks(Blocks.f_49993_.m_49966_(), Blocks.f_50352_.m_49966_(), false);
            } else if (OreDepositManager.isMangroveBiome(biome)) {
                return new GroundBlocks(Blocks.f_220864_.m_49966_(), Blocks.f_220864_.m_49966_(), false);
            }
        }

        return new GroundBlocks(Blocks.f_50440_.m_49966_(), Blocks.f_50493_.m_49966_(), false);
    }

    /**
     * Split: 78% / 12% / 10%.
     */
    public static BlockState getDepositSurfaceStone(RandomSource random) {
        double f = random.m_188500_();
        if (f < 0.78) {
            return Blocks.f_50069_.m_49966_(); // stone
        } else if (f < 0.90) {
            return Blocks.f_50334_.m_49966_(); // andesite
        } else {
            return Blocks.f_50652_.m_49966_(); // cobblestone
        }
    }

    /**
     * Picks the surface block of a submerged column: river sediment is likely in shallow water
     * and just above the water line, deposit surface stone elsewhere.
     */
    private static BlockState getSubmergedSurfaceBlock(GroundBlocks riverGround,
                                                        int surfaceY, int waterLevel,
                                                        double u, double avgRadius,
                                                        int x, int z, long skewSeed,
                                                        RandomSource random) {
        if (riverGround == null) {
            return getDepositSurfaceStone(random);
        }
        // Down to 6 blocks deep the sediment chance is 0.75, falling linearly to 0 at 11 deep.
        // Example: 0.30 at 9 deep. Noise of ±0.12 is added before clamping.
        if (surfaceY <= waterLevel) {
            // Submerged column: sediment chance depends on water depth
            int depthBelow = waterLevel - surfaceY;
            if (depthBelow > 11) {
                // Too deep for sediment
                return getDepositSurfaceStone(random);
            }
            double prob;
            if (depthBelow <= 6) {
                prob = 0.75;
            } else {
                // Linear decay from 0.75 down to 0.0 between 6 and 11 blocks deep
                prob = 0.75 * ((11.0 - depthBelow) / 5.0);
            }
            long noiseSeed = skewSeed ^ 0xFEEDCAFEF00DL;
            double noise = simplex2D(noiseSeed, x * 0.22, z * 0.22) * 0.12;
            prob = Math.max(0.0, Math.min(1.0, prob + noise));
            return random.m_188500_() < prob ? riverGround.topBlock : getDepositSurfaceStone(random);
        }
        int heightAbove = surfaceY - waterLevel;
        // From the water line up to 4 blocks above, the chance is (1 - h / 4.5) × 0.85 ± 0.15.
        // Example: about 0.85 at h = 0 and about 0.09 at h = 4.
        if (heightAbove <= 4) {
            double prob = Math.max(0.0, 1.0 - heightAbove / 4.5);
            long noiseSeed = skewSeed ^ 0xCAFEBABEL;
            double noise = simplex2D(noiseSeed, x * 0.22, z * 0.22) * 0.15;
            prob = prob * 0.85 + noise;
            prob = Math.max(0.0, Math.min(1.0, prob));
            return random.m_188500_() < prob ? riverGround.topBlock : getDepositSurfaceStone(random);
        }
        return getDepositSurfaceStone(random);
    }

    /**
     * Finds the true solid surface terrain height by scanning down, ignoring tree covering and leaves.
     */
    public static int findSolidSurfaceY(WorldGenLevel level, int x, int startY, int z, BlockPos.MutableBlockPos pos) {
        // The scan starts one above startY, capped below the level top, and checks at most 36
        // positions. Air, the two skipped tags, and bush and double plant blocks are passed over.
        int y = Math.min(startY + 1, level.m_151558_() - 1);
        int minY = Math.max(level.m_141937_(), y - 35); // Look down up to 35 blocks max
        while (y >= minY) {
            pos.m_122178_(x, y, z);
            BlockState state = level.m_8055_(pos);

            if (!state.m_60795_()
                    && !state.m_204336_(BlockTags.f_13035_)
                    && !state.m_204336_(BlockTags.f_13106_)
                    && !(state.m_60734_() instanceof BushBlock)
                    && !(state.m_60734_() instanceof DoublePlantBlock)) {
                // Return solid ground surface terrain
                if (state.m_280296_() || state.m_60713_(Blocks.f_49990_) || state.m_60713_(Blocks.f_49991_)) {
                    return y;
                }
            }
            y--;
        }
        // When nothing qualifies, the result is one below startY, but never under
        // level.m_141937_().
        return Math.max(level.m_141937_(), startY - 1);
    }

    // ----------------------------------------------------------------
    // Deterministic 2D Simplex Noise implementation
    // ----------------------------------------------------------------
    private static double simplex2D(long seed, double x, double z) {
        double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
        double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;

        double s = (x + z) * F2;
        int i = fastFloor(x + s);
        int j = fastFloor(z + s);

        double t = (i + j) * G2;
        double X0 = i - t;
        double Z0 = j - t;
        double x0 = x - X0;
        double z0 = z - Z0;

        int i1, j1;
        if (x0 > z0) { i1 = 1; j1 = 0; }
        else { i1 = 0; j1 = 1; }

        double x1 = x0 - i1 + G2;
        double z1 = z0 - j1 + G2;

        double x2 = x0 - 1.0 + 2.0 * G2;
        double z2 = z0 - 1.0 + 2.0 * G2;

        double n0 = 0.0, n1 = 0.0, n2 = 0.0;

        double t0 = 0.5 - x0 * x0 - z0 * z0;
        if (t0 > 0.0) {
            t0 *= t0;
            n0 = t0 * t0 * simplexGrad(seed, i, j, x0, z0);
        }

        double t1 = 0.5 - x1 * x1 - z1 * z1;
        if (t1 > 0.0) {
            t1 *= t1;
            n1 = t1 * t1 * simplexGrad(seed, i + i1, j + j1, x1, z1);
        }

        double t2 = 0.5 - x2 * x2 - z2 * z2;
        if (t2 > 0.0) {
            t2 *= t2;
            n2 = t2 * t2 * simplexGrad(seed, i + 1, j + 1, x2, z2);
        }

        // The factor 70 scales the summed corner contributions to roughly [-1, 1].
        return 70.0 * (n0 + n1 + n2);
    }

    private static int fastFloor(double x) {
        int xi = (int) x;
        // A cast truncates toward zero, so negative non-integers need the extra step down. For
        // example, -1.5 casts to -1 and is corrected to -2.
        return x < xi ? xi - 1 : xi;
    }

    private static double simplexGrad(long seed, int ix, int iz, double dx, double dz) {
        long h = seed + ix * 374761393L + iz * 668265263L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        // The low three bits pick one of eight gradients, so the default branch is never taken.
        int hash = (int) (h ^ (h >>> 16)) & 7;
        return switch (hash) {
            case 0 -> dx + dz;
            case 1 -> -dx + dz;
            case 2 -> dx - dz;
            case 3 -> -dx - dz;
            case 4 -> dx;
            case 5 -> -dx;
            case 6 -> dz;
            case 7 -> -dz;
            default -> 0.0;
        };
    }

    /**
     * Returns deterministic per-column ground blocks for the river bed.
     */
    private static GroundBlocks getRiverGroundBlocks(long seed, int x, int z) {
        long h = seed ^ ((long) x * 3129871L) ^ ((long) z * 11612977L);
        // floorMod keeps idx in 0..99 for negative hashes. The split is 45 / 30 / 15 / 10, and a
        // given x, z always gets the same pair.
        int idx = Math.floorMod(h, 100);
        if (idx < 45) return new GroundBlocks(Blocks.f_49994_.m_49966_(), Blocks.f_50069_.m_49966_(), false); // gravel
        if (idx < 75) return new GroundBlocks(Blocks.f_49992_.m_49966_(), Blocks.f_50062_.m_49966_(), false); // sand
        if (idx < 90) return new GroundBlocks(Blocks.f_50129_.m_49966_(), Blocks.f_50493_.m_49966_(), false);
        return new GroundBlocks(Blocks.f_50546_.m_49966_(), Blocks.f_50493_.m_49966_(), false);
    }

    /**
     * Returns loose ground blocks for the talus below the plateau cliffs.
     */
    private static BlockState getLooseGroundBlock(Holder<Biome> biome, long seed, int x, int y, int z) {
        long h = seed ^ ((long) x * 3129871L) ^ ((long) z * 11612977L) ^ ((long) y * 999999937L);
        // Unlike the river bed, y is also hashed here, so loose blocks vary within a column.
        int idx = Math.floorMod(h, 100);
        if (idx < 70) return Blocks.f_49994_.m_49966_(); // gravel (70%)
        if (idx < 88) return Blocks.f_50652_.m_49966_(); // cobblestone (18%)
        return Blocks.f_50334_.m_49966_(); // andesite (12%)
    }

    /**
     * Sequence-independent coordinate hash returning pseudo-random values in [0, 1) for spatial dithering.
     */
    public static double coordinateHash(int x, int z, long seed) {
        // Operator precedence makes this seed ^ (xTerm + zTerm), because + binds tighter than ^.
        // Adding brackets around the XOR would change every hash and so every dithered pattern.
        long h = seed ^ ((long) x * 1274915269L) + ((long) z * 20555677L);
        h = (h ^ (h >>> 16)) * -2048144789L;
        h = (h ^ (h >>> 13)) * -1028477387L;
        h = h ^ (h >>> 16);
        // Keeps the low 48 bits and divides by 2^48, so the result is always in [0, 1). It depends
        // only on x, z and seed, never on how many random draws came before.
        return (h & 0xFFFFFFFFFFFFL) / 281474976710656.0;
    }
}

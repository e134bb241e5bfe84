/*
 * Generates chunks in the single TestHost level, then reads block states back to check where
 * deposit ore ends up. The tests cover dry deposits filled down to a floor, chunks with no deposit
 * ore far from deposits, extrude deposits raised above the terrain, float-rock indicators, placers
 * reported only near rivers, snowy-biome checks and the bowl-shaped setting. Small helpers find
 * the nearest deposit of a category, match a state against a type's ore states and find the lowest
 * ore in a column. All tests share one level, and the bowl test changes ValtatroConfig.BOWL_SHAPED
 * and leaves it false.
 */
package com.valtatro.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatro.TestHost;
import com.valtatro.config.ValtatroConfig;
import com.valtatro.worldgen.OreDepositManager.DepositCategoryFilter;
import com.valtatro.worldgen.OreDepositManager.DepositInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;

/** Deposits written into chunks as the server generates them (the features of the biome modifier, after the terrain). */
class DepositGenerationTest {
    private static ServerLevel level() {
        return TestHost.level();
    }

    /**
     * Searches around (x, z) with a limit of 50 and a null fourth argument, and keeps only the
     * instance part of the result.
     */
    private static DepositInstance nearest(int x, int z, DepositCategoryFilter category) {
        return OreDepositManager.getInstance().findNearestDeposit(level(), x, z, null, category, 50).instance;
    }

    /**
     * Matches by identity against the surface, deepslate and raw ore states of the type, so any
     * other state in the same block counts as no ore.
     */
    private static boolean isOre(OreDepositType type, BlockState state) {
        return state == type.getSurfaceOre() || state == type.getDeepslateOre() || state == type.getRawOre();
    }

    /** The lowest ore block of the type in a column of a FULL chunk. */
    private static int lowestOre(OreDepositType type, int x, int z) {
        // x >> 4 gives the chunk coordinate and floors for negatives: x = -1 gives chunk -1 and x
        // = 31 gives chunk 1. The chunk is brought to ChunkStatus.f_62326_ before the column is
        // read.
        level().m_6522_(x >> 4, z >> 4, ChunkStatus.f_62326_, true);
        // The scan runs bottom-up, so the first match is the lowest ore. Integer.MAX_VALUE comes
        // back when the column holds none of the type's ore.
        for (int y = level().m_141937_(); y < level().m_151558_(); y++) {
            if (isOre(type, level().m_8055_(new BlockPos(x, y, z)))) return y;
        }
        return Integer.MAX_VALUE;
    }

    @Test
    void aDryDepositFillsItsCentreChunkWithOreDownToItsFloor() {
        DepositInstance deposit = nearest(0, 0, DepositCategoryFilter.DRY);
        level().m_6522_(deposit.centerX >> 4, deposit.centerZ >> 4, ChunkStatus.f_62326_, true);
        int surface = level().m_6924_(Heightmap.Types.WORLD_SURFACE, deposit.centerX, deposit.centerZ);
        int ore = 0;
        // Counts ore in the centre column from the configured floor up to just below the world
        // surface.
        for (int y = ValtatroConfig.MIN_DEPTH_Y.get(); y < surface; y++) {
            if (isOre(deposit.type, level().m_8055_(new BlockPos(deposit.centerX, y, deposit.centerZ)))) ore++;
        }
        // More than three quarters of that span must be ore, with integer division. For example, a
        // surface of 64 and a floor of -40 give a span of 104, and 104 * 3 / 4 = 78, so at least
        // 79 ore blocks are needed.
        assertTrue(ore > (surface - ValtatroConfig.MIN_DEPTH_Y.get()) * 3 / 4, ore + " ore blocks under the surface " + surface);
        // lowestOre scans from the world's bottom, so ore reaching below MIN_DEPTH_Y also passes.
        // The lowest ore may lie at most 4 blocks above the floor.
        assertTrue(lowestOre(deposit.type, deposit.centerX, deposit.centerZ) <= ValtatroConfig.MIN_DEPTH_Y.get() + 4);
    }

    @Test
    void aChunkFarFromEveryDepositHoldsNoDepositOre() {
        long seed = level().m_7328_();
        int x = 0;
        while (OreDepositManager.getInstance().getDepositWithinDistance(seed, x, 0, 2000.0) != null) x += 768;
        level().m_6522_(x >> 4, 0, ChunkStatus.f_62326_, true);
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                for (int y = level().m_141937_(); y < level().m_6924_(Heightmap.Types.WORLD_SURFACE, x + dx, dz); y++) {
                    BlockState state = level().m_8055_(new BlockPos((x & ~15) + dx, y, dz));
                    for (OreDepositType type : OreDepositManager.getInstance().getAllTypes()) {
                        // tin ore comes in veins of its own mod's ore feature too (com.othermod), in every chunk
                        if (type.getId().equals("tin")) continue;
                        assertTrue(!isOre(type, state), type.getId() + " ore at " + ((x & ~15) + dx) + " " + y + " " + dz);
                    }
                }
            }
        }
    }

    @Test
    void anExtrudeDepositStandsAboveTheTerrainAroundIt() {
        DepositInstance deposit = nearest(0, 0, DepositCategoryFilter.EXTRUDE);
        var chunkSource = level().m_7726_();
        // The natural height is read from the chunk source's generator with WORLD_SURFACE_WG
        // before the centre chunk is generated, so it is compared with the finished surface
        // afterwards.
        int natural = chunkSource.m_8481_().m_214096_(deposit.centerX, deposit.centerZ, Heightmap.Types.WORLD_SURFACE_WG, level(), chunkSource.m_214994_());
        level().m_6522_(deposit.centerX >> 4, deposit.centerZ >> 4, ChunkStatus.f_62326_, true);
        // The finished surface must stand more than 20 blocks above that natural height.
        assertTrue(level().m_6924_(Heightmap.Types.WORLD_SURFACE, deposit.centerX, deposit.centerZ) > natural + 20);
        // A point 32 blocks beyond the deposit's largest structure radius east of the centre must
        // keep its natural height exactly. A radius of 100, for instance, puts it 132 blocks east.
        int outsideX = deposit.centerX + (int) deposit.maxBoundingRadiusStructure + 32;
        int outsideNatural = chunkSource.m_8481_().m_214096_(outsideX, deposit.centerZ, Heightmap.Types.WORLD_SURFACE_WG, level(), chunkSource.m_214994_());
        level().m_6522_(outsideX >> 4, deposit.centerZ >> 4, ChunkStatus.f_62326_, true);
        assertEquals(outsideNatural, level().m_6924_(Heightmap.Types.WORLD_SURFACE, outsideX, deposit.centerZ));
    }

    @Test
    void theIndicatorThatFloatOreHelperNamesHoldsItsDepositsOre() {
        FloatOreHelper.FloatRockResult rock = FloatOreHelper.findNearestFloatRock(level(), 0, 0, null, 50);
        assertNotNull(rock);
        // Loads the 3 by 3 chunks around the rock so the box scanned below, 13 blocks to each
        // side, lies in generated chunks.
        for (int cx = -1; cx <= 1; cx++) {
            for (int cz = -1; cz <= 1; cz++) level().m_6522_((rock.x >> 4) + cx, (rock.z >> 4) + cz, ChunkStatus.f_62326_, true);
        }
        // Only surface and deepslate ore count here, not the raw ore state that isOre also
        // accepts.
        Set<BlockState> ores = Set.of(rock.type.getSurfaceOre(), rock.type.getDeepslateOre());
        int found = 0;
        // The box spans 27 by 27 columns from 16 below the rock to 12 above, or 21141 positions.
        for (int dx = -13; dx <= 13; dx++) {
            for (int dz = -13; dz <= 13; dz++) {
                for (int dy = -16; dy <= 12; dy++) {
                    if (ores.contains(level().m_8055_(new BlockPos(rock.x + dx, rock.y + dy, rock.z + dz)))) found++;
                }
            }
        }
        assertTrue(found > 0, "no " + rock.type.getId() + " ore around the indicator");
        // Finding a rock on land again writes nothing more into the chunks that generated it
        FloatOreHelper.FloatRockResult onLand = FloatOreHelper.findNearestFloatRock(level(), 4000, 0, null, 50);
        List<BlockState> before = blocksAround(onLand);
        assertTrue(before.contains(onLand.type.getSurfaceOre()));
        FloatOreHelper.findNearestFloatRock(level(), 4000, 0, null, 50);
        // Both lists are built in the same dx, dz, dy order, so equality compares each position
        // with itself before and after the second search.
        assertTrue(before.equals(blocksAround(onLand)), "a second rock was written at " + onLand.x + " " + onLand.z);
    }

    /**
     * Collects 27 by 27 by 41 = 29889 states. It reaches 24 blocks above the rock, higher than the
     * first scan.
     */
    private static List<BlockState> blocksAround(FloatOreHelper.FloatRockResult rock) {
        List<BlockState> states = new ArrayList<>();
        for (int dx = -13; dx <= 13; dx++) {
            for (int dz = -13; dz <= 13; dz++) {
                for (int dy = -16; dy <= 24; dy++) states.add(level().m_8055_(new BlockPos(rock.x + dx, rock.y + dy, rock.z + dz)));
            }
        }
        return states;
    }

    @Test
    void aPlacerIsReportedNearThePlayerOnlyInRiverChunks() {
        DepositInstance deposit = nearest(0, 0, DepositCategoryFilter.WET);
        int checked = 0;
        // A 48-block grid over plus or minus 1400 around the wet deposit gives 59 values on each
        // axis, 3481 points in all.
        for (int x = deposit.centerX - 1400; x <= deposit.centerX + 1400; x += 48) {
            for (int z = deposit.centerZ - 1400; z <= deposit.centerZ + 1400; z += 48) {
                // Points within 1.2 of the deposit's normalized distance, or beside a river chunk,
                // are skipped. Only the rest must report no placer.
                if (deposit.getNormalizedDistance(x, z) <= 1.2 || nearRiver(x, z)) continue;
                assertFalse(FloatOreHelper.isPlayerNearFloatOre(level(), x, 64, z), "placer reported at " + x + " " + z);
                checked++;
            }
        }
        // Requiring more than 100 checked points keeps the test from passing when almost every
        // point is skipped.
        assertTrue(checked > 100, checked + " places away from rivers");
    }

    @Test
    void snowIsBlendedFromGrovesButNotFromCherryGroves() {
        assertTrue(OreDepositManager.isSnowyBiome(biome("grove")));
        assertFalse(OreDepositManager.isSnowyBiome(biome("cherry_grove")));
    }

    private static Holder<Biome> biome(String path) {
        // Builds a reference holder from a key in Registries.f_256952_ with a null second
        // argument. The two test ids differ only by the cherry_ prefix.
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(path)), null);
    }

    private static boolean nearRiver(int x, int z) {
        // Checks the 3 by 3 chunks around the point, sampling each chunk's biome at its centre
        // (+8) at height m_5736_. For example, x = 100 is chunk 6, so chunks 5 to 7 are sampled at
        // x 88, 104 and 120.
        for (int cx = (x >> 4) - 1; cx <= (x >> 4) + 1; cx++) {
            for (int cz = (z >> 4) - 1; cz <= (z >> 4) + 1; cz++) {
                if (OreDepositManager.isRiverBiome(level().m_204166_(new BlockPos((cx << 4) + 8, level().m_5736_(), (cz << 4) + 8)))) return true;
            }
        }
        return false;
    }

    @Test
    void withBowlShapedOffTheOreReachesAsDeepAwayFromTheCentre() {
        ValtatroConfig.BOWL_SHAPED.set(true);
        // The setting is read while the deposit's chunks are generated inside riseAwayFromCentre,
        // so it is set just before each measurement.
        int bowlRise = riseAwayFromCentre(nearest(0, 0, DepositCategoryFilter.DRY));
        ValtatroConfig.BOWL_SHAPED.set(false);
        // With the setting off, a different deposit, far from the first, is measured. The setting
        // stays false after the test.
        int flatRise = riseAwayFromCentre(nearest(30000, 30000, DepositCategoryFilter.DRY));
        assertTrue(flatRise <= 10, "flat: the ore floor rises " + flatRise + " blocks");
        assertTrue(bowlRise >= 15, "bowl: the ore floor rises only " + bowlRise + " blocks");
    }

    /** How much higher, on average, the lowest ore lies from a quarter to 0.4 of the way to the rim than at the centre. */
    private static int riseAwayFromCentre(DepositInstance deposit) {
        long seed = level().m_7328_();
        int sum = 0;
        int columns = 0;
        // Walks east one block at a time from the centre while the normalized distance stays below
        // 0.4. The ring from 0.25 to 0.4 must hold at least one column, or the division below has
        // no columns.
        for (int dx = 0; OreDepositManager.getInstance().getDepositInfoAt(seed, deposit.centerX + dx, deposit.centerZ).normalizedDistance < 0.4; dx++) {
            if (OreDepositManager.getInstance().getDepositInfoAt(seed, deposit.centerX + dx, deposit.centerZ).normalizedDistance < 0.25) continue;
            sum += lowestOre(deposit.type, deposit.centerX + dx, deposit.centerZ);
            columns++;
        }
        // The result is the average lowest ore in the ring minus the lowest ore at the centre. For
        // example, -40 at the centre and a ring average of -20 give a rise of 20.
        return sum / columns - lowestOre(deposit.type, deposit.centerX, deposit.centerZ);
    }
}

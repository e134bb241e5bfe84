/*
 * Checks that world generation gives deposits their own biomes and keeps village structures off
 * them, using static state filled once by start(). That state is the level, its biome source and
 * climate sampler, the nearest DRY deposit to the origin and that deposit's biome holder. The
 * first test reads the biome at the deposit centre and builds a separate plains-only
 * MultiNoiseBiomeSource under the nether preset key, which must stay plains. The second searches
 * the source for the deposit biome and requires it to land exactly on a deposit centre. The third
 * scans village start chunks on, near and far from deposits and looks for marker blocks in them.
 */
package com.valtatro.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.valtatro.TestHost;
import com.valtatro.registry.ModBiomes;
import com.valtatro.worldgen.OreDepositManager;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The four mixins as woven into the stand-in's world generation. */
class DepositMixinsTest {
    static ServerLevel level;
    static BiomeSource source;
    static Climate.Sampler sampler;
    static OreDepositManager manager = OreDepositManager.getInstance();
    /**
     * The nearest DRY deposit to the origin, found once; the biome and search tests measure
     * against it.
     */
    static OreDepositManager.DepositInstance deposit;
    static Holder<Biome> depositBiome;

    @BeforeAll
    static void start() {
        // Booting and asserting that the registry holds GREAT_COAL_DEPOSIT fails setup at once if
        // the deposit biomes are absent, before the lookups below rely on them.
        assertTrue(TestHost.boot().m_206579_().m_6632_(Registries.f_256952_).orElseThrow().m_203636_(ModBiomes.GREAT_COAL_DEPOSIT).isPresent());
        level = TestHost.level();
        source = level.m_7726_().m_8481_().m_62218_();
        sampler = level.m_7726_().m_214994_().m_224579_();
        // The DRY filter with a limit of 20; if nothing is found, the .instance dereference throws
        // and every test in the class fails at setup.
        deposit = manager.findNearestDeposit(level, 0, 0, null, OreDepositManager.DepositCategoryFilter.DRY, 20).instance;
        depositBiome = manager.getBiomeHolder(deposit.type);
    }

    /**
     * Generates the chunk through status f_62326_ and reports whether any height from
     * MIN_BUILD_HEIGHT up to, but not including, MAX_BUILD_HEIGHT in the column at
     * pos.m_151390_(), pos.m_151393_() holds Blocks.f_152481_.
     */
    static boolean hasMarker(ChunkPos pos) {
        ChunkAccess chunk = level.m_6522_(pos.x(), pos.z(), ChunkStatus.f_62326_, true);
        return IntStream.range(Level.MIN_BUILD_HEIGHT, Level.MAX_BUILD_HEIGHT)
                .anyMatch(y -> chunk.getBlockState(pos.m_151390_(), y, pos.m_151393_()).m_60713_(Blocks.f_152481_));
    }

    /**
     * A position with no deposit info gives Double.MAX_VALUE, so every threshold comparison below
     * treats it as far from any deposit; a value of 1.0 or less counts as on a deposit.
     */
    static double depositDistance(ChunkPos pos) {
        OreDepositManager.DepositInfo info = manager.getDepositInfoAt(level.m_7328_(), pos.m_151390_(), pos.m_151393_());
        return info == null ? Double.MAX_VALUE : info.normalizedDistance;
    }

    @Test
    void overworldSourceGivesDepositBiomesAndNetherPresetIsUntouched() {
        // The biome key must follow great_<type id>_deposit, e.g. a type with id coal maps to
        // valtatro:great_coal_deposit.
        assertEquals("valtatro:great_" + deposit.type.getId() + "_deposit", depositBiome.m_203543_().orElseThrow().m_135782_().toString());
        // Shifting a block coordinate right by 4 gives its chunk, e.g. x = 100 lies in chunk 6.
        ChunkAccess chunk = level.m_6522_(deposit.centerX >> 4, deposit.centerZ >> 4, ChunkStatus.f_62326_, true);
        assertEquals(depositBiome, chunk.getBiome(deposit.centerX, deposit.centerZ));
        assertTrue(source.m_207840_().containsAll(ModBiomes.ALL_DEPOSIT_BIOMES.stream().map(manager::getBiomeHolder).toList()));

        Holder<Biome> plains = manager.getVanillaPlainsHolder();
        // The preset key is paired with a list holding only plains over the full -1..1 range of
        // every parameter; the deposit centre, shifted by 2 to quart coordinates, must still give
        // plains and the biome set must stay at one entry.
        MultiNoiseBiomeSource nether = new MultiNoiseBiomeSource(Either.right(new Holder.Reference<>(MultiNoiseBiomeSourceParameterLists.f_273830_,
                new MultiNoiseBiomeSourceParameterList(new Climate.ParameterList<Holder<Biome>>().add(plains, -1F, 1F, -1F, 1F, -1F, 1F, -1F, 1F, -1F, 1F)))));
        assertEquals(plains, nether.m_203407_(deposit.centerX >> 2, ChunkGenerator.BIOME_QUART_Y, deposit.centerZ >> 2, sampler));
        assertEquals(1, nether.m_207840_().size());
    }

    @Test
    void findBiomeHorizontalAnswersDepositBiomesFromTheLayout() {
        // Seed 1 keeps the search order repeatable from run to run.
        RandomSource random = RandomSource.m_216335_(1);
        // Searches out to 6400 in steps of 32 from the origin for a holder identical to the
        // deposit biome; the hit must be the exact centre of the deposit covering it, not just any
        // position inside it.
        Pair<BlockPos, Holder<Biome>> found = source.m_213971_(0, 64, 0, 6400, 32, h -> h == depositBiome, random, true, sampler);
        assertNotNull(found);
        assertEquals(depositBiome, found.getSecond());
        OreDepositManager.DepositInfo at = manager.getDepositInfoAt(level.m_7328_(), found.getFirst().m_123341_(), found.getFirst().m_123343_());
        assertEquals(deposit.type, at.type);
        assertEquals(at.instance.centerX, found.getFirst().m_123341_());
        assertEquals(at.instance.centerZ, found.getFirst().m_123343_());
    }

    @Test
    void noStructuresOnDeposits() {
        long seed = level.m_7328_();
        ChunkPos onDeposit = null;
        ChunkPos away = null;
        ChunkPos inside = null;
        ChunkPos outside = null;
        // The outer loop stops once onDeposit, away and inside are all set, but the inner z loop
        // always runs its full range; only village start chunks are considered.
        for (int x = -400; x <= 400 && (onDeposit == null || away == null || inside == null); x++) {
            for (int z = -400; z <= 400; z++) {
                ChunkPos pos = new ChunkPos(x, z);
                if (!StructureSet.VILLAGES.isStructureChunk(seed, pos)) continue;
                double distance = depositDistance(pos);
                if (onDeposit == null && distance <= 1.0) onDeposit = pos;
                // away is a start with no deposit within 300 of its chunk position.
                if (away == null && manager.getDepositWithinDistance(seed, pos.m_151390_(), pos.m_151393_(), 300) == null) away = pos;
                // For a start farther out than 1.25, the 121 offsets cover an 11 by 11 square,
                // since d % 11 - 5 and d / 11 - 5 each run from -5 to 5 (d = 0 gives (-5, -5) and
                // d = 120 gives (5, 5)); the first chunk within 1.1 becomes inside.
                for (int d = 0; d < 121 && inside == null && distance > 1.25; d++) {
                    ChunkPos part = new ChunkPos(x + d % 11 - 5, z + d / 11 - 5);
                    if (depositDistance(part) > 1.1) continue;
                    inside = part;
                    // outside mirrors inside through the start chunk, e.g. start x 10 and part x
                    // 13 give 2 * 10 - 13 = 7.
                    outside = new ChunkPos(2 * x - part.x(), 2 * z - part.z());
                }
            }
        }
        // A start on a deposit places no marker, while one with no deposit within 300 places it.
        assertFalse(hasMarker(onDeposit));
        assertTrue(hasMarker(away));

        // a start outside the margin reaches the chunks within five of it: its part in a deposit chunk is refused, the opposite part placed
        assertFalse(hasMarker(inside));
        assertTrue(hasMarker(outside));
    }
}

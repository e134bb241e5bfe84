/*
 * Checks the locate, tp and locatefloat commands against direct calls to the deposit manager and
 * the float ore helper. Before each test the player is put back at the level spawn, because every
 * expectation is computed from the player's position and tp moves the player. expected() asks the
 * manager for the nearest deposit from the floored position with a limit of 50. answer() runs a
 * command, requires the first line to announce the search and returns the second line for
 * comparison.
 */
package com.valtatro.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatro.TestHost;
import com.valtatro.worldgen.FloatOreHelper;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.OreDepositManager.DepositCategoryFilter;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LocateCommandsTest {
    @BeforeEach
    void atSpawn() {
        BlockPos spawn = TestHost.level().spawnPos();
        TestHost.player().setPos(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
    }

    private static OreDepositManager.DepositInstance expected(String ore, DepositCategoryFilter category) {
        ServerPlayer player = TestHost.player();
        // Flooring rather than casting maps a negative position to the block it stands in, e.g.
        // -0.5 gives -1 where a cast would give 0.
        return OreDepositManager.getInstance().findNearestDeposit(TestHost.level(), (int) Math.floor(player.m_20185_()),
                (int) Math.floor(player.m_20189_()), ore, category, 50).instance;
    }

    private static String answer(String command) {
        // The output must hold at least two lines, or get(1) throws.
        List<String> out = TestHost.playerCommand(command, 2);
        assertTrue(out.get(0).startsWith("Searching for nearest"), out.get(0));
        return out.get(1);
    }

    @Test
    void locateAnswersWithTheManagersNearestDeposit() {
        OreDepositManager.DepositInstance deposit = expected(null, DepositCategoryFilter.NEAREST);
        String line = answer("valtatro locate");
        // x and z are reported exactly, while y is shown after a ~ and taken from
        // getDynamicFloorY.
        assertTrue(line.contains(String.format("deposit is at [%d, ~%d, %d]", deposit.centerX, deposit.getDynamicFloorY(), deposit.centerZ)), line);
        assertTrue(line.contains(deposit.type.getId().toUpperCase()), line);
    }

    @Test
    void locateRefusesAnUnknownOreAndReportsAnEmptySearch() {
        List<String> unknown = TestHost.playerCommand("valtatro locate unobtainium", 1);
        assertTrue(unknown.get(0).startsWith("Unknown ore deposit: 'unobtainium'. Available: "), unknown.get(0));
        assertTrue(unknown.get(0).contains("coal") && unknown.get(0).contains("gold"), unknown.get(0));

        ServerPlayer player = TestHost.player();
        // Picks the first type with no deposit within a limit of 1 of the player; orElseThrow
        // fails the test if every type has one that close.
        String absent = OreDepositManager.getInstance().getAllTypes().stream().map(t -> t.getId())
                .filter(id -> OreDepositManager.getInstance().findNearestDeposit(TestHost.level(), (int) Math.floor(player.m_20185_()),
                        (int) Math.floor(player.m_20189_()), id, DepositCategoryFilter.NEAREST, 1) == null).findFirst().orElseThrow();
        // With the argument 100, the expected text states 768 blocks and 9 cells searched.
        assertEquals("No " + absent + " deposit found within 768 blocks (9 cells searched).", answer("valtatro locate any " + absent + " 100"));
    }

    @Test
    void tpPutsThePlayerOnTheDepositAtTheHeightmapHeight() {
        OreDepositManager.DepositInstance deposit = expected("gold", DepositCategoryFilter.NEAREST);
        String line = answer("valtatro tp gold");
        assertTrue(line.startsWith("Teleported to nearest"), line);
        ServerPlayer player = TestHost.player();
        // The player lands on the centre of the deposit's centre block, hence the +0.5, and 1.0
        // above the MOTION_BLOCKING height there.
        assertEquals(deposit.centerX + 0.5, player.m_20185_());
        assertEquals(deposit.centerZ + 0.5, player.m_20189_());
        assertEquals(TestHost.level().m_6924_(Heightmap.Types.MOTION_BLOCKING, deposit.centerX, deposit.centerZ) + 1.0, player.getY());
        // The block three below the feet is compared by identity with the type's surface ore and
        // raw ore states.
        BlockState underFeet = TestHost.level().m_8055_(new BlockPos(player.m_146903_(), player.m_146904_() - 3, player.m_146907_()));
        assertTrue(underFeet == deposit.type.getSurfaceOre() || underFeet == deposit.type.getRawOre(), underFeet.toString());

        // Run through TestHost.command instead of playerCommand, tp answers with the single
        // refusal line.
        assertEquals(List.of("Only players can teleport to deposits."), TestHost.command("valtatro tp", 4, 1));
    }

    @Test
    void locatefloatAnswersWithAnIndicatorOrNone() {
        ServerPlayer player = TestHost.player();
        // With a limit of 50 the helper must find an indicator, or rock.x throws; with the
        // argument 100 the command instead reports none within 768 blocks.
        FloatOreHelper.FloatRockResult rock = FloatOreHelper.findNearestFloatRock(TestHost.level(), (int) Math.floor(player.m_20185_()),
                (int) Math.floor(player.m_20189_()), null, 50);
        String line = answer("valtatro locatefloat");
        assertTrue(line.contains(String.format("indicator is at [%d, %d, %d]", rock.x, rock.y, rock.z)), line);
        assertEquals("No float ore indicator found within 768 blocks.", answer("valtatro locatefloat any 100"));
    }
}

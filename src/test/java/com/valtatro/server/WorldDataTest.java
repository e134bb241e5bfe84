/*
 * Checks that the generated deposit cells are saved with the world and read back after a restart.
 * A locate fills the world data's saved cells, the restart must write valtatro_deposits.dat, and
 * after the server returns both the cells and a repeated locate must match. worldData() fetches
 * the data under DATA_NAME, loading it or constructing a new one.
 */
package com.valtatro.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatro.TestHost;
import com.valtatro.worldgen.ValtatroWorldData;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class WorldDataTest {
    private static ValtatroWorldData worldData() {
        return TestHost.level().m_8895_().m_164861_(ValtatroWorldData::load, ValtatroWorldData::new, ValtatroWorldData.DATA_NAME);
    }

    @Test
    void seedAndGeneratedCellsAreKeptWithTheWorldAndReadBackAfterARestart() throws IOException {
        Files.createDirectories(TestHost.GAME_DIR);
        // An empty level-seed line is written before the first locate, so both runs read the same
        // properties file.
        Files.writeString(TestHost.GAME_DIR.resolve("server.properties"), "level-seed=\n");
        List<String> found = TestHost.playerCommand("valtatro locate", 2);
        // Map.copyOf snapshots the cells, so later changes to the live map cannot alter the
        // comparison.
        Map<Long, CompoundTag> before = Map.copyOf(worldData().getSavedCells());
        assertFalse(before.isEmpty());

        TestHost.restart();
        assertTrue(Files.exists(TestHost.GAME_DIR.resolve("world/data/valtatro_deposits.dat")));
        TestHost.server();

        assertEquals(before, worldData().getSavedCells());
        assertEquals(found, TestHost.playerCommand("valtatro locate", 2));
    }
}

package com.valtatro.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatro.TestHost;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.ValtatroWorldData;

import java.nio.file.Files;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class WorldDataTest {
    private static ValtatroWorldData worldData() {
        return TestHost.level().m_8895_().m_164861_(ValtatroWorldData::load, ValtatroWorldData::new, ValtatroWorldData.DATA_NAME);
    }

    @Test
    void generatedCellsAreSavedWithTheWorldAndReadBackAfterARestart() {
        OreDepositManager.FoundDeposit found = OreDepositManager.getInstance().findNearestDeposit(TestHost.level(), 0, 0, null, 50);
        assertNotNull(found);
        Map<Long, CompoundTag> before = Map.copyOf(worldData().getSavedCells());
        assertFalse(before.isEmpty());

        TestHost.restart();
        assertTrue(Files.exists(TestHost.GAME_DIR.resolve("world/data/valtatro_deposits.dat")));
        TestHost.server();

        assertEquals(before, worldData().getSavedCells());
        OreDepositManager.FoundDeposit again = OreDepositManager.getInstance().findNearestDeposit(TestHost.level(), 0, 0, null, 50);
        assertEquals(found.instance.centerX, again.instance.centerX);
        assertEquals(found.instance.centerZ, again.instance.centerZ);
        assertEquals(found.instance.type.getId(), again.instance.type.getId());
    }
}

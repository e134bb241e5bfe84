/*
 * Starts the server and checks that the deposit manager received the test seed and the server's
 * own biome registry object. It also checks that a tin type was built from the other mod's ore
 * feature, with that mod's tin block, a cluster size of 10 and 12 tries per chunk.
 */
package com.valtatro.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.othermod.OtherMod;
import com.valtatro.TestHost;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.OreDepositType;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class ServerStartTest {
    @Test
    void serverStartHandsSeedAndBiomesToTheManagerAndFindsAnotherModsTinOre() {
        // Another mod on the class path (com.othermod): othermod:tin_ore, and in its data an ore feature of size 10, 12 per chunk.
        MinecraftServer server = TestHost.server();

        OreDepositManager manager = OreDepositManager.getInstance();
        assertEquals(TestHost.SEED, manager.getWorldSeed());
        // assertSame requires the very registry instance the server holds, not an equal one.
        assertSame(server.m_206579_().m_6632_(Registries.f_256952_).orElseThrow(), manager.getBiomeRegistry());
        OreDepositType tin = manager.getType("tin");
        assertNotNull(tin, "tin type from the scanned ore feature");
        assertSame(OtherMod.TIN_ORE.get(), tin.getSurfaceOre().m_60734_());
        assertEquals(10, tin.getMaxClusterSpawnSize());
        assertEquals(12, tin.getMinSpawnTriesPerChunk());
    }
}

package com.valtatro.villager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.Map;

import com.valtatro.TestHost;
import com.valtatro.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;

import org.junit.jupiter.api.Test;

class ProspectorWithoutJobSiteTagTest {
    @Test
    void withoutTheAcquirableJobSiteEntryNoVillagerTakesTheMineralTester() throws IOException {
        MinecraftServer server = TestHost.boot();
        ResourceManager packs = Main.resources(TestHost.GAME_DIR);
        server.startServer(directory -> directory.startsWith("tags/") ? Map.of() : packs.listJson(directory));
        ServerLevel level = server.overworld();
        BlockPos tester = level.spawnPos().offset(2, 0, 0);
        level.m_7731_(tester, ModBlocks.MINERAL_TESTER.get().m_49966_(), 3);
        Villager villager = new Villager(level, new VillagerData(null, 1));
        assertFalse(villager.findJobSite(level, tester));
        assertNull(villager.m_7141_().m_35571_());
    }
}

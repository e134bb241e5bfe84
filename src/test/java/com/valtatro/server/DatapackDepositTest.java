/*
 * Copies the test datapack into the world's datapack folder and only then starts the server, so
 * the pack is loaded with the world. The tests then read the deposit types it defines: the lapis
 * blocks and spawn numbers, that the id mithril gives no type, and that a bauxite deposit answers
 * a locate for aluminum.
 */
package com.valtatro.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatro.TestHost;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.OreDepositType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DatapackDepositTest {
    @BeforeAll
    static void installDatapack() throws IOException {
        Path source = Path.of("src/test/resources/testpack");
        Path target = TestHost.GAME_DIR.resolve("world/datapacks/testpack");
        // Files.walk lists each directory before its contents, so every parent folder is created
        // before a file is copied into it.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : files.toList()) {
                // Relativising against source and resolving the result as a string under target
                // reproduces the pack's layout.
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy);
                else Files.copy(file, copy);
            }
        }
        // Starting the server must come after the copy, or the pack would not be on disk when the
        // world loads.
        TestHost.server();
    }

    @Test
    void datapackDepositsRegisterTheirTypesAndAnUnknownSurfaceOreIsSkipped() {
        OreDepositType lapis = OreDepositManager.getInstance().getType("lapis");
        assertNotNull(lapis);
        assertSame(Blocks.f_49996_, lapis.getSurfaceOre().m_60734_());
        assertSame(Blocks.f_152468_, lapis.getDeepslateOre().m_60734_());
        assertSame(Blocks.f_49996_, lapis.getRawOre().m_60734_());
        assertEquals(7, lapis.getMaxClusterSpawnSize());
        assertEquals(2, lapis.getMinSpawnTriesPerChunk());
        assertNull(OreDepositManager.getInstance().getType("mithril"));
    }

    @Test
    void aBauxiteDepositIsFoundUnderItsAluminumAlias() {
        OreDepositType bauxite = OreDepositManager.getInstance().getType("bauxite");
        assertNotNull(bauxite);
        assertEquals(12, bauxite.getMaxClusterSpawnSize());
        // The second output line holds the answer; it must name BAUXITE even though the command
        // asked for aluminum.
        String found = TestHost.playerCommand("valtatro locate aluminum", 2).get(1);
        assertTrue(found.contains("BAUXITE deposit is at"), found);
    }
}

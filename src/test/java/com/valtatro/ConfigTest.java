/*
 * Checks the common config file that booting writes into the JVM's game folder, and the upgrade
 * that rewrites an outdated file of that kind.
 */
package com.valtatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatro.config.ValtatroConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigTest {
    @Test
    void bootWritesTheDefaultConfigFile() throws Exception {
        TestHost.boot();
        String written = Files.readString(TestHost.GAME_DIR.resolve("config/valtatro-common.toml"));
        assertTrue(written.contains("[generation]"));
        assertTrue(written.contains("bowlShaped = true"));
        assertEquals(560, ValtatroConfig.BASE_COAL_DIAMETER.get());
    }

    @Test
    void outdatedConfigIsRewrittenKeepingItsValues() throws Exception {
        TestHost.boot();
        Path file = TestHost.GAME_DIR.resolve("config/valtatro-common.toml");
        String saved = Files.readString(file);
        try {
            // The outdated file has two known keys with non-default values and one unknown key, so
            // the upgrade can be seen keeping values, adding missing defaults and dropping unknown
            // keys.
            Files.writeString(file, "[generation]\n\tbaseCoalDiameter = 800\n\tminDepthY = -30\n\toldSpawnChance = 0.5\n");
            ValtatroConfig.checkAndUpgradeConfig();
            String upgraded = Files.readString(file);
            assertTrue(upgraded.contains("baseCoalDiameter = 800"));
            assertTrue(upgraded.contains("minDepthY = -30"));
            assertTrue(upgraded.contains("bowlShaped = true"));
            assertFalse(upgraded.contains("oldSpawnChance"));
            // The pre-upgrade content survives beside the file with a .bak suffix.
            assertTrue(Files.readString(file.resolveSibling("valtatro-common.toml.bak")).contains("oldSpawnChance = 0.5"));
        } finally {
            // Restores the file as boot wrote it, so later tests in this JVM find it unchanged.
            Files.writeString(file, saved);
        }
    }
}

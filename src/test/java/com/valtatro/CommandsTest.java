/*
 * Runs the valtatro command as the console through TestHost at different permission levels, and
 * checks both its text output and its tab completion.
 */
package com.valtatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CommandsTest {
    @Test
    void listPrintsTheCoverageHeaderAndEachDepositType() {
        // TestHost.command strips formatting from every line, so prefixes compare as plain text;
        // it waits for at least one line.
        List<String> out = TestHost.command("valtatro list", 4, 1);
        assertTrue(out.get(0).startsWith("=== Great Ore Deposit Sub-Types (Total World Coverage: 0.25%)"), out.get(0));
        for (String type : List.of("COAL", "IRON", "COPPER", "GOLD")) {
            assertTrue(out.stream().anyMatch(line -> line.startsWith(type + ": Spawn Size: ")), type + " in " + out);
        }
        // Every line except the header must carry a "Spawn Size:", so the header is the only line
        // of any other kind.
        assertEquals(out.size() - 1, out.stream().filter(line -> line.contains("Spawn Size:")).count());
    }

    @Test
    void sourcesBelowPermissionLevelTwoAreRefused() {
        // At level 1 the dispatcher answers with a single unknown-command line.
        List<String> out = TestHost.command("valtatro list", 1, 1);
        assertEquals(1, out.size());
        assertTrue(out.get(0).startsWith("Unknown or incomplete command"), out.get(0));
    }

    @Test
    void locateSuggestsTheDepositTypes() {
        List<String> suggested = TestHost.server().dispatcher().getCompletionSuggestions("valtatro locate ",
                new CommandSourceStack(c -> { }, new Vec3(0, 0, 0), TestHost.level(), 4, null)).join().getList();
        assertTrue(suggested.containsAll(List.of("wet", "coal", "iron", "copper", "gold")), suggested.toString());
    }
}

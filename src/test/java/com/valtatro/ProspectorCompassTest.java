/*
 * Checks the anvil pairing of a compass, the Items.f_42522_ stack, with a resolved plotting
 * survey. The result points its LodestonePos at the surveyed deposit and gets a name and a
 * tooltip. The test also checks the pairings that give nothing. anvil builds each menu from two
 * stacks and a name, and computes its result at once.
 */
package com.valtatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.valtatro.item.PlottingSurveyItem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ProspectorCompassTest {
    private static AnvilMenu anvil(ItemStack left, ItemStack right, String name) {
        AnvilMenu anvil = new AnvilMenu(left, right, name);
        // Result and costs are read only after createResult, which this helper runs once for each
        // menu.
        anvil.createResult();
        return anvil;
    }

    @Test
    void compassAndResolvedSurveyMakeAProspectorsCompassWithItsTooltip() {
        ServerPlayer player = TestHost.player();
        ItemStack survey = PlottingSurveyItem.createResolvedSurvey("iron", "Iron", 1200, -3400, 40, 3);
        AnvilMenu renamed = anvil(new ItemStack(Items.f_42522_), survey, "Find Iron");
        ItemStack compass = renamed.getResult();
        assertTrue(compass.m_150930_(Items.f_42522_));
        // A named pairing costs 10 levels, with a material cost of 1.
        assertEquals(10, renamed.getCost());
        assertEquals(1, renamed.getMaterialCost());
        assertEquals("Find Iron", compass.getCustomName());
        // The survey's 1200 and -3400 become the X and Z of LodestonePos, and the dimension is the
        // overworld.
        assertEquals(1200, compass.m_41783_().m_128469_("LodestonePos").m_128451_("X"));
        assertEquals(-3400, compass.m_41783_().m_128469_("LodestonePos").m_128451_("Z"));
        assertEquals("minecraft:overworld", compass.m_41783_().m_128461_("LodestoneDimension"));

        // With the inputs swapped and an empty name, the result takes the default gold title
        // followed by the ore's display name.
        ItemStack unnamed = anvil(survey, new ItemStack(Items.f_42522_), "").getResult();
        assertEquals("§6Prospector's Compass §7(Iron)", unnamed.getCustomName());

        List<String> lines = unnamed.getTooltipLines(player, () -> false).stream().map(Component::getString).toList();
        // The tooltip repeats the same coordinates and the ±40 m radius given to
        // createResolvedSurvey.
        assertEquals(List.of("§6Prospector's Compass §7(Iron)", "§6════ PROSPECTOR'S COMPASS ════", "§7Target Deposit: §6Iron",
                "§7Deposit Coordinates: §a[X: 1200, Z: -3400] §e±40m", "§8Points directly to the surveyed deposit core"), lines);
    }

    @Test
    void unresolvedSurveyOrNoCompassGivesNothing() {
        // Called only so that a started server exists before any menu is built.
        TestHost.server();
        ItemStack candidates = PlottingSurveyItem.createCandidateSurvey("iron", "Iron", 0, 0, 3000, 3000, 40, 2);
        ItemStack resolved = PlottingSurveyItem.createResolvedSurvey("iron", "Iron", 0, 0, 40, 3);
        // Two failing pairs: a candidate survey, which is unresolved, with the compass, and a
        // resolved survey with f_42516_; each gives an empty result at zero cost.
        for (AnvilMenu anvil : List.of(anvil(new ItemStack(Items.f_42522_), candidates, ""), anvil(new ItemStack(Items.f_42516_), resolved, ""))) {
            assertTrue(anvil.getResult().m_41619_());
            assertEquals(0, anvil.getCost());
        }
    }
}

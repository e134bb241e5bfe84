/*
 * Checks that the mod's advancements follow where the shared test player stands and what it
 * carries. The helpers move the player from TestHost and then tick the server, and visit searches
 * from the origin for a deposit of an ore or a category and stands over its centre. Both tests use
 * the one started server and player, so an award made early in a test stays done for every later
 * assertion.
 */
package com.valtatro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatro.item.PlottingSurveyItem;
import com.valtatro.registry.ModBlocks;
import com.valtatro.worldgen.FloatOreHelper;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.OreDepositManager.DepositCategoryFilter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class AdvancementsTest {
    /**
     * Follows the server's advancement list to the entry for id and asks the player's progress for
     * it; the tests read true as awarded.
     */
    private static boolean done(ResourceLocation id) {
        ServerPlayer player = TestHost.player();
        return player.m_8960_().m_135996_(player.f_8924_.m_129889_().m_136041_(id)).m_8193_();
    }

    private static void standAt(int x, int y, int z) {
        TestHost.player().m_6021_(x + 0.5, y, z + 0.5);
        // Twenty server ticks run after the move, so any award made while ticking is in place
        // before the caller asserts.
        for (int i = 0; i < 20; i++) TestHost.server().tickServer();
    }

    private static void visit(String ore, DepositCategoryFilter category) {
        // Searches outward from block 0, 0 with a limit of 50; a null result fails the test, with
        // the ore and category in the message.
        OreDepositManager.FoundDeposit found = OreDepositManager.getInstance().findNearestDeposit(TestHost.level(), 0, 0, ore, category, 50);
        assertNotNull(found, ore + " " + category);
        // The height is fixed at 100 whatever the ground level at the centre is.
        standAt(found.instance.centerX, 100, found.instance.centerZ);
    }

    @Test
    void storyRootOnLoginAndTheDepositAdvancementsWhereThePlayerStands() {
        assertTrue(done(new ResourceLocation("minecraft:story/root")));
        ServerPlayer player = TestHost.player();
        // The spawn column must lie outside every deposit for the seed, or the negative assertion
        // below would prove nothing.
        assertNull(OreDepositManager.getInstance().getDepositInfoAt(TestHost.SEED, player.m_146903_(), player.m_146907_()));
        standAt(player.m_146903_(), player.m_146904_(), player.m_146907_());
        assertFalse(done(Valtatro.ADV_ROOT), "not in a deposit at spawn");

        // Awards accumulate from here on, so after each visit only the newly expected advancement
        // is asserted.
        visit("iron", DepositCategoryFilter.NEAREST);
        assertTrue(done(Valtatro.ADV_ROOT) && done(Valtatro.ADV_INDUSTRIAL));
        assertFalse(done(Valtatro.ADV_EL_DORADO), "iron is not gold");
        visit("gold", DepositCategoryFilter.NEAREST);
        assertTrue(done(Valtatro.ADV_EL_DORADO));
        visit(null, DepositCategoryFilter.EXTRUDE);
        assertTrue(done(Valtatro.ADV_EXTRUDE));
        visit(null, DepositCategoryFilter.WET);
        assertTrue(done(Valtatro.ADV_SUBMERGED));
        // The El Dorado award is also announced as a completed challenge in the chat messages the
        // player records.
        assertTrue(player.messages().stream().anyMatch(m -> m.getString().equals("Player has completed the challenge [El Dorado]")));

        FloatOreHelper.FloatRockResult rock = FloatOreHelper.findNearestFloatRock(TestHost.level(), 0, 0, null, 50);
        assertNotNull(rock);
        // Stands one block above the rock, which is searched from the same origin with the same
        // limit as the deposits.
        standAt(rock.x, rock.y + 1, rock.z);
        assertTrue(done(Valtatro.ADV_FLOAT_ORE));
    }

    @Test
    void carriedItemsAwardTheirAdvancementsOnTheNextCheck() {
        ServerPlayer player = TestHost.player();
        // A candidate survey in slot 5 of f_35974_ earns ADV_WHERE_ARE_WE on the next check, but
        // not the resolved-survey or tester advancements.
        player.m_150109_().f_35974_.set(5, PlottingSurveyItem.createCandidateSurvey("iron", "Iron", 0, 0, 3000, 3000, 40, 2));
        standAt(player.m_146903_(), player.m_146904_(), player.m_146907_());
        assertTrue(done(Valtatro.ADV_WHERE_ARE_WE));
        assertFalse(done(Valtatro.ADV_PYTHAGORAS) || done(Valtatro.ADV_SPECTROSCOPY));
        player.m_150109_().f_35974_.set(6, PlottingSurveyItem.createResolvedSurvey("iron", "Iron", 0, 0, 40, 3));
        // The second round adds a resolved survey and a Mineral Tester stack in slot 0 of
        // f_35976_, and one check awards both.
        player.m_150109_().f_35976_.set(0, new ItemStack(ModBlocks.MINERAL_TESTER.get()));
        standAt(player.m_146903_(), player.m_146904_(), player.m_146907_());
        assertTrue(done(Valtatro.ADV_PYTHAGORAS) && done(Valtatro.ADV_SPECTROSCOPY));
    }
}

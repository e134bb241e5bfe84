/*
 * Tests that a villager becomes a prospector and trades as one. The shared helper builds a
 * villager beside a position holding the mineral tester block and asserts that findJobSite claims
 * it, so every test starts from a villager that already has a job site. The first test raises the
 * career level by level and checks that each level adds two offers from that level's expected set,
 * and that the level 5 map marks a deposit centre. The second test raises the villager to level 5,
 * trades the map first without and then with its cost, and checks the advancements that follow.
 */
package com.valtatro.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.valtatro.Valtatro;
import com.valtatro.TestHost;
import com.valtatro.registry.ModBlocks;
import com.valtatro.registry.ModItems;
import com.valtatro.registry.ModVillagers;
import com.valtatro.worldgen.OreDepositManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.saveddata.maps.MapDecoration;

import org.junit.jupiter.api.Test;

class ProspectorTest {
    /**
     * Every caller gets the villager from here. It starts with VillagerData(null, 1), so the job
     * site claim is what sets its profession. The tester position is two blocks along x from the
     * spawn position the villager is set at.
     */
    static Villager prospectorAtMineralTester() {
        ServerLevel level = TestHost.level();
        BlockPos spawn = level.spawnPos();
        BlockPos tester = spawn.offset(2, 0, 0);
        level.m_7731_(tester, ModBlocks.MINERAL_TESTER.get().m_49966_(), 3);
        Villager villager = new Villager(level, new VillagerData(null, 1));
        villager.setPos(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        // The assertion sits in the helper, so each test fails at this point if the job site is
        // not claimed.
        assertTrue(villager.findJobSite(level, tester));
        return villager;
    }

    @Test
    void villagerAtAMineralTesterBecomesAProspectorWithTheModsTradesAtEachLevel() {
        Villager villager = prospectorAtMineralTester();
        assertSame(ModVillagers.PROSPECTOR.get(), villager.m_7141_().m_35571_());
        // Entry level - 1 holds the allowed results for the two offers added at that level. For
        // example, index 2 lets level 3 offer only an iron spectrum tube or a soil sample
        // collector.
        List<Set<Item>> sold = List.of(
                Set.of(ModItems.SOIL_SAMPLE_COLLECTOR.get(), Items.f_42616_),
                Set.of(ModItems.CARBON_SPECTRUM_TUBE.get(), ModItems.COPPER_SPECTRUM_TUBE.get(), Items.f_42616_),
                Set.of(ModItems.IRON_SPECTRUM_TUBE.get(), ModItems.SOIL_SAMPLE_COLLECTOR.get()),
                Set.of(ModItems.GOLD_SPECTRUM_TUBE.get(), ModItems.SOIL_SAMPLE_COLLECTOR.get()),
                Set.of(Items.FILLED_MAP, ModItems.SOIL_SAMPLE_COLLECTOR.get()));
        for (int level = 1; level <= 5; level++) {
            // Level 1 offers exist once the job site is claimed, so the career is raised only
            // before reading levels 2 to 5.
            if (level > 1) villager.increaseMerchantCareer();
            List<MerchantOffer> offers = villager.getOffers();
            // Offers accumulate, two per level: level 3 expects 6 offers, of which only the last
            // two are new.
            assertEquals(2 * level, offers.size(), "offers at level " + level);
            // Only the newest pair is checked. At level 4 that is indexes 6 and 7 of the 8 offers.
            for (MerchantOffer offer : offers.subList(offers.size() - 2, offers.size())) {
                assertTrue(sold.get(level - 1).contains(offer.getResult().m_41720_()), level + ": " + offer.getResult());
                // Collectors sold from level 3 on must carry a true HasSample flag in their tag.
                // The collector sold at level 1 is not checked.
                if (level >= 3 && offer.getResult().m_150930_(ModItems.SOIL_SAMPLE_COLLECTOR.get())) {
                    assertTrue(offer.getResult().m_41783_().m_128471_("HasSample"), "pre-bound collector");
                }
            }
        }
        // By now the offers include level 5, so the first offer whose result is a FILLED_MAP is
        // the mineral map.
        MerchantOffer map = villager.getOffers().stream().filter(o -> o.getResult().m_150930_(Items.FILLED_MAP)).findFirst().orElseThrow();
        CompoundTag tag = map.getResult().m_41783_();
        assertTrue(tag.m_128471_("ValtatroMineralMap") && tag.m_128441_("map"));
        assertTrue(map.getResult().getCustomName().endsWith(" Deposit Explorer Map§r"), map.getResult().getCustomName());
        CompoundTag decoration = tag.m_128437_("Decorations", 10).m_128728_(0);
        assertEquals(MapDecoration.Type.TARGET_X.ordinal(), decoration.m_128445_("type"));
        // The decoration's x and z are stored as doubles and cast to int. They are then looked up
        // with TestHost.SEED, and a normalized distance under 0.1 is taken as the deposit's
        // centre.
        OreDepositManager.DepositInfo deposit = OreDepositManager.getInstance().getDepositInfoAt(TestHost.SEED, (int) decoration.m_128459_("x"), (int) decoration.m_128459_("z"));
        assertTrue(deposit != null && deposit.normalizedDistance < 0.1, "the map marks a deposit's centre");
        // The cost must be Items.f_42616_, between 32 and 48 inclusive.
        assertTrue(map.getCost().m_150930_(Items.f_42616_) && map.getCost().m_41613_() >= 32 && map.getCost().m_41613_() <= 48);
    }

    @Test
    void tradingWithTheProspectorAwardsGeologicalConsultantAndTheMapIndianaJones() {
        Villager villager = prospectorAtMineralTester();
        // The loop runs four times, taking the career from level 1 to level 5 so that the map
        // offer exists.
        for (int level = 2; level <= 5; level++) villager.increaseMerchantCareer();
        ServerPlayer player = TestHost.player();
        MerchantOffer map = villager.getOffers().stream().filter(o -> o.getResult().m_150930_(Items.FILLED_MAP)).findFirst().orElseThrow();
        // The player begins without the cost, so this first trade must fail.
        assertFalse(villager.trade(player, map), "no emeralds, no trade");
        // A copy of the cost is used so the offer's own cost stack is left as it is.
        player.m_150109_().f_35974_.set(0, map.getCost().m_41777_());
        assertTrue(villager.trade(player, map));
        // An empty stack at index 0 means the whole cost was taken, not just part of it.
        assertTrue(player.m_150109_().f_35974_.get(0).m_41619_(), "the emeralds are paid");
        var advancements = player.f_8924_.m_129889_();
        assertTrue(player.m_8960_().m_135996_(advancements.m_136041_(Valtatro.ADV_GEOLOGICAL_CONSULTANT)).m_8193_());
        assertTrue(player.messages().stream().anyMatch(m -> m.getString().equals("Player has made the advancement [Geological Consultant]")), player.messages().toString());
        // Twenty server ticks run before the map advancement is checked. Its message says it is
        // earned by holding the mineral map bought above.
        for (int i = 0; i < 20; i++) player.f_8924_.tickServer();
        assertTrue(player.m_8960_().m_135996_(advancements.m_136041_(Valtatro.ADV_MAP)).m_8193_(), "holding the mineral map");
    }
}

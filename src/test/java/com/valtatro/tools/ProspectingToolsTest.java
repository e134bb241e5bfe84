/*
 * Drives the soil sample collector, the mineral tester and the drafting table through a server
 * player, with a client joined so that menus also exist on the client side. Helpers hold an item,
 * stand the player on a block and use the item on it, shift-click a stack in from the hotbar, and
 * read tooltips and the last chat line. report() chains these steps: it samples soil at (x, z),
 * opens the tester, shifts the collector in, presses button 0 to print, shifts the probe back out,
 * closes the menu and pulls the report out with a hopper. The tests check samples, analysis
 * results, printed reports, hopper rules, drops on breaking, and a survey plotted from three
 * reports around a deposit.
 */
package com.valtatro.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatro.TestHost;
import com.valtatro.block.MineralTesterBlock;
import com.valtatro.block.entity.DraftingTableBlockEntity;
import com.valtatro.block.entity.MineralTesterBlockEntity;
import com.valtatro.item.PlottingSurveyItem;
import com.valtatro.item.SoilAnalysisReportItem;
import com.valtatro.item.SoilSampleCollectorItem;
import com.valtatro.menu.DraftingTableMenu;
import com.valtatro.menu.MineralTesterMenu;
import com.valtatro.registry.ModItems;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.TriangulationHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Soil Sample Collector, the Mineral Tester and the Drafting Table as a player uses them on the stand-in server. */
class ProspectingToolsTest {
    /**
     * The client is created at class load and joined in the static block below, so CLIENT.player
     * exists before any test checks the client-side menu.
     */
    private static final Minecraft CLIENT = Minecraft.start(TestHost.GAME_DIR);
    private static final ServerPlayer PLAYER = TestHost.player();
    private static final ServerLevel LEVEL = TestHost.level();
    /**
     * SPAWN is read once, before useOn starts moving the player, so block positions derived from
     * it stay fixed across tests.
     */
    private static final BlockPos SPAWN = PLAYER.m_20183_();

    static {
        CLIENT.joinWorld(PLAYER);
    }

    private static BlockPos ground(int x, int z) {
        // WORLD_SURFACE height is the first free y above the column, so subtracting 1 gives the
        // top block itself.
        return new BlockPos(x, LEVEL.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
    }

    private static ItemStack hold(ItemLike item) {
        ItemStack stack = new ItemStack(item);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The same stack is returned, so tests can watch its data change as the player uses it.
        return stack;
    }

    private static InteractionResult useOn(BlockPos pos) {
        // The player stands one block above the target's centre, and the hit always strikes the
        // top face at its centre.
        PLAYER.setPos(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        return PLAYER.gameMode.useItemOn(PLAYER, LEVEL, PLAYER.m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false));
    }

    private static List<String> tooltip(ItemStack stack) {
        // Formatting codes are stripped, so expectations compare plain text, one string per
        // tooltip line.
        return stack.getTooltipLines(PLAYER, () -> false).stream().map(c -> ChatFormatting.stripFormatting(c.getString())).toList();
    }

    private static String lastMessage() {
        List<Component> messages = PLAYER.messages();
        // Throws if the player has received no message yet.
        return messages.get(messages.size() - 1).getString();
    }

    /** Shift-click on a stack put in hotbar slot 0 (in the menu after the block's slots and the 27 main inventory slots). */
    private static void shiftClickFromHotbar(AbstractContainerMenu menu, int blockSlots, ItemStack stack) {
        PLAYER.m_150109_().f_35974_.set(0, stack);
        // The menu index is the block's slot count plus 27, e.g. 6 + 27 = 33 for the tester and 5
        // + 27 = 32 for the drafting table.
        menu.m_7648_(PLAYER, blockSlots + 27);
    }

    private static BlockPos place(ItemLike blockItem, BlockPos ground) {
        hold(blockItem);
        // Yaw 0 fixes the facing, which the tester test expects as NORTH; CONSUME shows the block
        // was placed, on top of ground.
        PLAYER.setYRot(0);
        assertEquals(InteractionResult.CONSUME, useOn(ground));
        return ground.above();
    }

    private static ItemStack sampledCollector(int x, int z) {
        ItemStack collector = hold(ModItems.SOIL_SAMPLE_COLLECTOR.get());
        // The use result is ignored here; a failed sample only shows up later in the tester's
        // results.
        useOn(ground(x, z));
        return collector;
    }

    /** A report of the soil at (x, z): sampled there, analysed and printed at the tester, taken out by a hopper. */
    private static ItemStack report(BlockPos testerPos, int x, int z) {
        ItemStack collector = sampledCollector(x, z);
        // The order matters: the probe must be in the tester before button 0 prints, and it is
        // shifted back out of PROBE_SLOT so the next call can insert a fresh one; paper and tubes
        // must already be loaded by the caller.
        useOn(testerPos);
        AbstractContainerMenu menu = PLAYER.containerMenu;
        shiftClickFromHotbar(menu, 6, collector);
        assertTrue(PLAYER.handleContainerButtonClick(menu.f_38840_, 0));
        menu.m_7648_(PLAYER, MineralTesterMenu.PROBE_SLOT);
        PLAYER.closeContainer();
        // Taking from below yields the report, as the hopper checks in the tester test show.
        return HopperBlockEntity.takeItem((MineralTesterBlockEntity) LEVEL.m_7702_(testerPos), Direction.DOWN);
    }

    @Test
    void collectorTakesASampleOfSoftGroundShowsItAndSneakUseClearsIt() {
        PLAYER.setShiftKeyDown(false);
        BlockPos sand = ground(SPAWN.m_123341_(), SPAWN.m_123343_());
        // The top block of the spawn column must be sand for the rest of the test to hold.
        assertSame(Blocks.f_49992_, LEVEL.m_8055_(sand).m_60734_());
        ItemStack collector = hold(ModItems.SOIL_SAMPLE_COLLECTOR.get());

        // Stone is no soft ground: nothing is taken.
        assertEquals(InteractionResult.PASS, useOn(sand.offset(0, -12, 0)));
        assertFalse(SoilSampleCollectorItem.hasSample(collector));
        assertEquals(List.of("Soil Sample Collector", "No sample taken",
                "Right-click soft ground (dirt, sand, gravel, clay...) to take a core sample"), tooltip(collector));

        assertEquals(InteractionResult.CONSUME, useOn(sand));
        assertTrue(SoilSampleCollectorItem.hasSample(collector));
        // The sample records the exact block position that was used.
        assertEquals(List.of(sand.m_123341_(), sand.m_123342_(), sand.m_123343_()), List.of(SoilSampleCollectorItem.getSampleX(collector),
                SoilSampleCollectorItem.getSampleY(collector), SoilSampleCollectorItem.getSampleZ(collector)));
        assertEquals("minecraft:sand", SoilSampleCollectorItem.getSoilId(collector));
        assertEquals("Collected Sand sample at [" + sand.m_123341_() + ", " + sand.m_123342_() + ", " + sand.m_123343_() + "]", lastMessage());
        assertEquals(List.of("Soil Sample Collector", "Sample: X " + sand.m_123341_() + ", Z " + sand.m_123343_(), "Soil: Sand",
                "Depth: Y " + sand.m_123342_(), "", "Ready for analysis in a Mineral Tester", "Sneak + right-click to discard the sample"),
                tooltip(collector));

        // Grass is sampled as dirt.
        BlockPos grass = ground(-2123, 61);
        // (-2123, 61) is topped with grass, which the collector stores as dirt in both the name
        // and the id.
        assertSame(Blocks.f_50440_, LEVEL.m_8055_(grass).m_60734_());
        useOn(grass);
        assertEquals("Dirt", SoilSampleCollectorItem.getSoilName(collector));
        assertEquals("minecraft:dirt", SoilSampleCollectorItem.getSoilId(collector));

        // Sneak-use on a block clears the sample, and m_41783_ returns null afterwards, not just a
        // tag without sample fields.
        PLAYER.setShiftKeyDown(true);
        assertEquals(InteractionResult.CONSUME, useOn(grass));
        assertFalse(SoilSampleCollectorItem.hasSample(collector));
        assertNull(collector.m_41783_());
        assertEquals("Soil sample cleared", lastMessage());

        PLAYER.setShiftKeyDown(false);
        useOn(sand);
        PLAYER.setShiftKeyDown(true);
        // Sneak-use in the air also clears it; the check reads the stack now in the hand rather
        // than the local reference.
        assertEquals(InteractionResult.CONSUME, PLAYER.gameMode.useItem(PLAYER, LEVEL, collector, InteractionHand.MAIN_HAND));
        assertFalse(SoilSampleCollectorItem.hasSample(PLAYER.m_21120_(InteractionHand.MAIN_HAND)));
        PLAYER.setShiftKeyDown(false);
    }

    @Test
    void mineralTesterAnalysesTheSamplePrintsAReportServesHoppersAndDropsItsContents() {
        PLAYER.setShiftKeyDown(false);
        // The grass column at (-2123, 61) is sampled here and analysed directly below for
        // comparison.
        ItemStack collector = sampledCollector(-2123, 61);
        BlockPos pos = place(ModItems.MINERAL_TESTER.get(), ground(SPAWN.m_123341_() + 3, SPAWN.m_123343_()));
        // Placing uses up the single tester, leaving the hand empty.
        assertTrue(PLAYER.m_21120_(InteractionHand.MAIN_HAND).m_41619_());
        assertEquals(Direction.NORTH, LEVEL.m_8055_(pos).m_61143_(MineralTesterBlock.FACING));
        MineralTesterBlockEntity tester = assertInstanceOf(MineralTesterBlockEntity.class, LEVEL.m_7702_(pos));

        // Use with an empty hand opens the menu; the client builds its own from the position sent.
        assertEquals(InteractionResult.CONSUME, useOn(pos));
        MineralTesterMenu menu = assertInstanceOf(MineralTesterMenu.class, PLAYER.containerMenu);
        // The client's menu must hold the same block entity object as the server.
        assertSame(tester, assertInstanceOf(MineralTesterMenu.class, CLIENT.player.containerMenu).getBlockEntity());

        shiftClickFromHotbar(menu, 6, collector);
        // Shifting the sampled collector in runs the analysis at once, with results equal to
        // analyzeSoilSample for the same x and z and coal listed first.
        assertTrue(SoilSampleCollectorItem.hasSample(tester.m_8020_(MineralTesterBlockEntity.PROBE_SLOT)));
        assertTrue(PLAYER.m_150109_().f_35974_.get(0).m_41619_());
        OreDepositManager.SoilAnalysisReport analysis = OreDepositManager.getInstance().analyzeSoilSample(LEVEL, -2123, 61);
        assertTrue(tester.hasResult());
        assertEquals(analysis.minerals, tester.getTestResults());
        assertEquals("coal", tester.getTestResults().get(0).oreId);

        // Printing needs a tube.
        shiftClickFromHotbar(menu, 6, new ItemStack(Items.f_42516_, 3));
        // Paper alone cannot print; once a carbon tube and a uranium tube are shifted in, button 0
        // prints and uses one of the three sheets, leaving 2.
        assertFalse(PLAYER.handleContainerButtonClick(menu.f_38840_, 0));
        shiftClickFromHotbar(menu, 6, new ItemStack(ModItems.CARBON_SPECTRUM_TUBE.get()));
        shiftClickFromHotbar(menu, 6, new ItemStack(ModItems.URANIUM_SPECTRUM_TUBE.get()));
        assertTrue(PLAYER.handleContainerButtonClick(menu.f_38840_, 0));
        ItemStack report = tester.m_8020_(MineralTesterBlockEntity.REPORT_SLOT);
        assertEquals(2, tester.m_8020_(MineralTesterBlockEntity.PAPER_SLOT).m_41613_());
        // The report lists the minerals of the fitted tubes in order: coal at its analysed
        // percentage and uranium at 0.0, shown as below the detection threshold.
        assertEquals(List.of("coal", "uranium"), SoilAnalysisReportItem.getMinerals(report).stream().map(m -> m.oreId).toList());
        assertEquals(analysis.minerals.get(0).displayedPercentage, SoilAnalysisReportItem.getMineralPercentage(report, "coal"));
        assertEquals(0.0, SoilAnalysisReportItem.getMineralPercentage(report, "uranium"));
        BlockPos sampled = ground(-2123, 61);
        assertEquals(List.of("Soil Analysis Report", "════ SPECTROMETRY REPORT ════",
                "Sample Location: [X: -2123, Y: " + sampled.m_123342_() + ", Z: 61]"), tooltip(report).subList(0, 3));
        assertTrue(tooltip(report).contains(String.format("  • Carbon [C]: %.2f%%", analysis.minerals.get(0).displayedPercentage)), tooltip(report).toString());
        assertTrue(tooltip(report).contains("  • Uranium [U]: 0.00% (Below detection threshold)"), tooltip(report).toString());
        assertEquals(List.of("Carbon Spectrum Tube", "Spectral Projection: Carbon [C]", "Insert into Mineral Tester socket (CH.1 - CH.3)"),
                tooltip(tester.m_8020_(MineralTesterBlockEntity.TUBE_CH1_SLOT)));
        // The output tray is full: no second report.
        assertFalse(PLAYER.handleContainerButtonClick(menu.f_38840_, 0));

        // Hoppers: only the report comes out; paper goes into its tray, a second probe finds no room.
        assertSame(ModItems.SOIL_ANALYSIS_REPORT.get(), HopperBlockEntity.takeItem(tester, Direction.DOWN).m_41720_());
        // Taking from below gives the report, then an empty stack, so paper, tubes and probe stay
        // inside.
        assertTrue(HopperBlockEntity.takeItem(tester, Direction.DOWN).m_41619_());
        // One sheet from above is fully taken, raising the paper tray from 2 to 3.
        assertTrue(HopperBlockEntity.addItem(null, tester, new ItemStack(Items.f_42516_), Direction.UP).m_41619_());
        assertEquals(3, tester.m_8020_(MineralTesterBlockEntity.PAPER_SLOT).m_41613_());
        // A second collector is handed back whole, with count 1.
        assertEquals(1, HopperBlockEntity.addItem(null, tester, new ItemStack(ModItems.SOIL_SAMPLE_COLLECTOR.get()), Direction.UP).m_41613_());

        // Too far away, the menu no longer answers; closing it leaves no menu open.
        PLAYER.setPos(pos.m_123341_() + 20, pos.m_123342_(), pos.m_123343_());
        // At 20 blocks the menu's check fails and the button press is refused.
        assertFalse(menu.m_6875_(PLAYER));
        assertFalse(PLAYER.handleContainerButtonClick(menu.f_38840_, 0));
        PLAYER.closeContainer();
        assertNull(PLAYER.containerMenu);

        // Breaking the tester drops the probe, both tubes and the 3 sheets at its position.
        assertTrue(PLAYER.gameMode.destroyBlock(pos));
        assertTrue(LEVEL.m_8055_(pos).m_60795_());
        assertNull(LEVEL.m_7702_(pos));
        List<String> dropped = LEVEL.entities().stream().filter(e -> e instanceof ItemEntity && e.m_20183_().equals(pos))
                .map(e -> ((ItemEntity) e).getItem().toString()).toList();
        assertEquals(List.of("1 valtatro:soil_sample_collector", "1 valtatro:carbon_spectrum_tube", "1 valtatro:uranium_spectrum_tube", "3 minecraft:paper"), dropped);
    }

    @Test
    void draftingTablePlotsTheChosenOreOfThreeReportsIntoASurvey() {
        PLAYER.setShiftKeyDown(false);
        BlockPos testerPos = place(ModItems.MINERAL_TESTER.get(), ground(SPAWN.m_123341_() - 3, SPAWN.m_123343_() + 6));
        MineralTesterBlockEntity tester = (MineralTesterBlockEntity) LEVEL.m_7702_(testerPos);
        // Tubes and paper are fed from above, so report() only supplies the collector; three
        // sheets cover three reports.
        HopperBlockEntity.addItem(null, tester, new ItemStack(ModItems.IRON_SPECTRUM_TUBE.get()), Direction.UP);
        HopperBlockEntity.addItem(null, tester, new ItemStack(ModItems.CARBON_SPECTRUM_TUBE.get()), Direction.UP);
        HopperBlockEntity.addItem(null, tester, new ItemStack(Items.f_42516_, 3), Direction.UP);
        // Nearest deposit within a limit of 4 of spawn; a null result throws on .instance.
        OreDepositManager.DepositInstance deposit = OreDepositManager.getInstance().findNearestDeposit(LEVEL, SPAWN.m_123341_(), SPAWN.m_123343_(),
                null, OreDepositManager.DepositCategoryFilter.NEAREST, 4).instance;
        // Three stations 400 from the centre and 120 degrees apart, e.g. (-200, 346) lies at hypot
        // 399.64 from it.
        List<ItemStack> reports = List.of(report(testerPos, deposit.centerX + 400, deposit.centerZ),
                report(testerPos, deposit.centerX - 200, deposit.centerZ + 346), report(testerPos, deposit.centerX - 200, deposit.centerZ - 346));

        BlockPos pos = place(ModItems.DRAFTING_TABLE.get(), ground(SPAWN.m_123341_() - 3, SPAWN.m_123343_()));
        DraftingTableBlockEntity table = (DraftingTableBlockEntity) LEVEL.m_7702_(pos);
        // A blank report is refused by the hopper; paper goes into its slot.
        assertEquals(1, HopperBlockEntity.addItem(null, table, new ItemStack(ModItems.SOIL_ANALYSIS_REPORT.get()), Direction.UP).m_41613_());
        assertTrue(HopperBlockEntity.addItem(null, table, new ItemStack(Items.f_42516_, 2), Direction.UP).m_41619_());

        useOn(pos);
        DraftingTableMenu menu = assertInstanceOf(DraftingTableMenu.class, PLAYER.containerMenu);
        shiftClickFromHotbar(menu, 5, reports.get(0));
        // One report is not enough to plot.
        assertFalse(PLAYER.handleContainerButtonClick(menu.f_38840_, 0));
        shiftClickFromHotbar(menu, 5, reports.get(1));
        shiftClickFromHotbar(menu, 5, reports.get(2));
        List<String> ores = table.getAvailableOres();
        assertTrue(ores.containsAll(List.of("coal", "iron")), ores.toString());
        // Button ids from 100 select an ore by its index in getAvailableOres: 100 + size is one
        // past the end and is refused, while 100 + indexOf("coal") selects coal.
        assertFalse(PLAYER.handleContainerButtonClick(menu.f_38840_, 100 + ores.size()));
        assertTrue(PLAYER.handleContainerButtonClick(menu.f_38840_, 100 + ores.indexOf("coal")));
        assertEquals("coal", table.getSelectedOreId());

        // The expected plot is computed from the table's stations for coal; plotting with button 0
        // then uses one of the two sheets.
        TriangulationHelper.Result plot = TriangulationHelper.calculate(table.getStationsForSelectedOre());
        assertTrue(plot.resolved());
        assertTrue(PLAYER.handleContainerButtonClick(menu.f_38840_, 0));
        assertEquals(1, table.m_8020_(DraftingTableBlockEntity.PAPER_SLOT).m_41613_());
        ItemStack survey = HopperBlockEntity.takeItem(table, Direction.DOWN);
        assertTrue(PlottingSurveyItem.isResolved(survey));
        int x = plot.singleSolution().x();
        int z = plot.singleSolution().z();
        // The single solution must lie within errorMargin of the true deposit centre.
        assertTrue(Math.hypot(x - deposit.centerX, z - deposit.centerZ) <= plot.errorMargin(), x + "," + z);
        assertEquals(List.of("Plotting Survey", "════ PLOTTING SURVEY ════", "Target Deposit: Carbon [C]",
                "Resolved Location: [X: " + x + ", Z: " + z + "] ±" + plot.errorMargin() + "m",
                "Combine with Compass in Anvil (10 Lvls) to track deposit."), tooltip(survey));
        // The reports stay in the table: a hopper takes nothing more.
        assertTrue(HopperBlockEntity.takeItem(table, Direction.DOWN).m_41619_());

        // The menu is closed before breaking, and the table then drops the three reports and the
        // one sheet left.
        PLAYER.closeContainer();
        assertTrue(PLAYER.gameMode.destroyBlock(pos));
        assertEquals(List.of("1 valtatro:soil_analysis_report", "1 valtatro:soil_analysis_report", "1 valtatro:soil_analysis_report",
                "1 minecraft:paper"), LEVEL.entities().stream().filter(e -> e instanceof ItemEntity && e.m_20183_().equals(pos))
                .map(e -> ((ItemEntity) e).getItem().toString()).toList());
    }
}

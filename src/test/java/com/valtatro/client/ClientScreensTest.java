/*
 * Drives the Mineral Tester and Drafting Table screens in one single-player game whose client has
 * joined as TestHost's player. Blocks are placed near spawn, filled through a hopper and opened by
 * using them with an empty hand. Each frame is rendered into a GuiGraphics that records its fills,
 * texts, item draws, blits and tooltips. Buttons are found by the colour of their fills and
 * clicked through the screen. Clicks change server-side block entities, so every check on server
 * state ticks the server until the state changes or ten seconds pass.
 */
package com.valtatro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatro.TestHost;
import com.valtatro.block.entity.DraftingTableBlockEntity;
import com.valtatro.block.entity.MineralTesterBlockEntity;
import com.valtatro.client.gui.DraftingTableScreen;
import com.valtatro.client.gui.MineralTesterScreen;
import com.valtatro.item.SoilAnalysisReportItem;
import com.valtatro.item.SoilSampleCollectorItem;
import com.valtatro.registry.ModItems;
import com.valtatro.worldgen.OreDepositManager;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Mineral Tester and Drafting Table screens on the client of a single player game: opened, drawn and clicked. */
class ClientScreensTest {
    private static final Minecraft MINECRAFT = Minecraft.start(TestHost.GAME_DIR);
    private static final ServerPlayer PLAYER = TestHost.player();
    private static final ServerLevel LEVEL = TestHost.level();
    /**
     * Read once when the class loads, before any test moves the player, so every block position
     * stays relative to the first spawn.
     */
    private static final BlockPos SPAWN = PLAYER.m_20183_();

    static {
        MINECRAFT.joinWorld(PLAYER);
    }

    private static BlockPos ground(int x, int z) {
        // One below the WORLD_SURFACE height, which is the top block of the column; callers take
        // above() of it as the place for a new block.
        return new BlockPos(x, LEVEL.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
    }

    private static void useOn(BlockPos pos, ItemLike held) {
        // An empty hand uses the f_41583_ constant instead of a new stack built from air.
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, held == Items.AIR ? ItemStack.f_41583_ : new ItemStack(held));
        // The player is moved first, so the use is made from directly above the block it hits.
        PLAYER.setPos(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        // The hit is on the top face at the block's centre, so a held block is placed at
        // pos.above().
        PLAYER.gameMode.useItemOn(PLAYER, LEVEL, PLAYER.m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false));
    }

    /** The block placed at pos, filled through a hopper and used with an empty hand; the server opens the menu and the client its screen. */
    private static AbstractContainerScreen<?> placeAndOpen(ItemLike block, BlockPos pos, ItemStack... contents) {
        // Using the block item on the block below places it at pos.
        useOn(pos.below(), block);
        // Feeding the stacks in from above lets the container's own insertion rules pick each
        // stack's slot, instead of the test choosing slot indices.
        for (ItemStack stack : contents) HopperBlockEntity.addItem(null, (Container) LEVEL.m_7702_(pos), stack, Direction.UP);
        useOn(pos, Items.AIR);
        // Read straight from the client after the use; the cast fails if no container screen has
        // opened.
        return (AbstractContainerScreen<?>) MINECRAFT.screen;
    }

    private static GuiGraphics render(AbstractContainerScreen<?> screen, int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }

    private static List<String> blits(GuiGraphics graphics) {
        // Every blit must have found its texture and be drawn at alpha 0.28; any other blit fails
        // here before the list is returned.
        assertTrue(graphics.blits().stream().allMatch(b -> b.found() && b.alpha() == 0.28F));
        return graphics.blits().stream().map(b -> b.texture().toString()).toList();
    }

    private static List<String> texts(GuiGraphics graphics) {
        return graphics.texts().stream().map(GuiGraphics.Text::text).toList();
    }

    private static GuiGraphics.Text text(GuiGraphics graphics, Predicate<String> which) {
        // Fails with the whole list of drawn texts when no text matches.
        return graphics.texts().stream().filter(t -> which.test(t.text())).findFirst().orElseThrow(() -> new AssertionError(texts(graphics)));
    }

    private static List<String> tooltipTitles(GuiGraphics graphics) {
        return graphics.tooltips().stream().map(t -> t.lines().get(0)).toList();
    }

    private static GuiGraphics.Fill fill(GuiGraphics graphics, int color) {
        // Takes the first fill of exactly this ARGB colour; the call throws when no fill has that
        // colour.
        return graphics.fills().stream().filter(f -> f.color() == color).findFirst().orElseThrow();
    }

    private static ItemStack sampledCollector(int x, int z) {
        // Using the collector on the ground at x, z takes a sample there, and the stack held after
        // the use is the sampled collector.
        useOn(ground(x, z), ModItems.SOIL_SAMPLE_COLLECTOR.get());
        ItemStack collector = PLAYER.m_21120_(InteractionHand.MAIN_HAND);
        assertTrue(SoilSampleCollectorItem.hasSample(collector));
        return collector;
    }

    private static MineralTesterScreen testerWithSample(BlockPos pos) {
        // The sample always comes from -2123, 61, so both tester tests analyse the same Dirt core.
        ItemStack collector = sampledCollector(-2123, 61);
        // The stacks go in as the collector, one carbon tube, then two of f_42516_; the print test
        // later finds one f_42516_ left.
        return assertInstanceOf(MineralTesterScreen.class, placeAndOpen(ModItems.MINERAL_TESTER.get(), pos,
                collector, new ItemStack(ModItems.CARBON_SPECTRUM_TUBE.get()), new ItemStack(Items.f_42516_, 2)));
    }

    @Test
    void mineralTesterScreenShowsTheAnalysisAndItsPrintButtonPrintsOnTheServer() {
        // Three blocks east of spawn, apart from the other tests' blocks at three blocks west.
        BlockPos pos = ground(SPAWN.m_123341_() + 3, SPAWN.m_123343_()).above();
        MineralTesterScreen screen = testerWithSample(pos);
        MineralTesterBlockEntity tester = (MineralTesterBlockEntity) LEVEL.m_7702_(pos);
        OreDepositManager.MineralResult coal = tester.getMineralResult("coal");
        // A positive coal value makes the later comparison with the printed report meaningful.
        assertTrue(coal.displayedPercentage > 0.0);

        GuiGraphics graphics = render(screen, 0, 0);
        List<String> texts = texts(graphics);
        // Only CH.1 holds a tube, so CH.2 and CH.3 show [NO TUBE]; the percentage is formatted to
        // two decimals, so 3.456 shows as "3.46%".
        assertTrue(texts.containsAll(List.of("Mineral Tester", "CORE: [Dirt]", "[-2123, 61]", "CH.1  " + coal.displayName,
                String.format("%.2f%%", coal.displayedPercentage), "CH.2  [NO TUBE]", "CH.3  [NO TUBE]")), texts.toString());
        // Slot items and the faint icons of the empty tube and report slots (their textures present).
        assertEquals(List.of(ModItems.SOIL_SAMPLE_COLLECTOR.get(), ModItems.CARBON_SPECTRUM_TUBE.get(), Items.f_42516_),
                graphics.items().stream().map(i -> i.stack().m_41720_()).toList());
        // Two faint iron-tube icons mark the empty CH.2 and CH.3 sockets, and one report icon
        // marks the empty report slot.
        assertEquals(List.of("valtatro:textures/item/iron_spectrum_tube.png", "valtatro:textures/item/iron_spectrum_tube.png",
                "valtatro:textures/item/soil_analysis_report.png"), blits(graphics));

        // PRINT reaches the server's menu: paper becomes a report of the sample.
        GuiGraphics.Fill button = fill(graphics, 0xFF701818);
        // A left click 4 pixels inside the corner of the button's fill must be accepted by the
        // screen.
        assertTrue(screen.m_6375_(button.x1() + 4, button.y1() + 4, 0));
        // The report is made on the server, so the server is ticked until REPORT_SLOT fills.
        TestHost.tickUntil(() -> !tester.m_8020_(MineralTesterBlockEntity.REPORT_SLOT).m_41619_(), 10_000);
        ItemStack report = tester.m_8020_(MineralTesterBlockEntity.REPORT_SLOT);
        // The report carries the same coal percentage that the tester showed.
        assertEquals(coal.displayedPercentage, SoilAnalysisReportItem.getMineralPercentage(report, "coal"));
        // One of the two f_42516_ is used for the report.
        assertEquals(1, tester.m_8020_(MineralTesterBlockEntity.PAPER_SLOT).m_41613_());
    }

    @Test
    void monitorTooltipsAnswerOverTheWholeDrawnMonitor() {
        MineralTesterScreen screen = testerWithSample(ground(SPAWN.m_123341_() - 3, SPAWN.m_123343_()).above());
        GuiGraphics drawn = render(screen, 0, 0);
        // The composition bar's frame: its last column still shows the analysis.
        GuiGraphics.Fill bar = fill(drawn, 0xFF142016);
        // One pixel inside the right edge of the bar's frame, at x2 - 1, still gives the analysis
        // tooltip.
        assertEquals(List.of("Geo-Spectrometer Analysis"), tooltipTitles(render(screen, bar.x2() - 1, bar.y1() + 1)));
        // The last row of the CH.3 line: its socket's tooltip.
        GuiGraphics.Text row = text(drawn, t -> t.startsWith("CH.3"));
        assertEquals(List.of("CH.3 Socket: [NO TUBE INSERTED]"), tooltipTitles(render(screen, (int) row.x(), (int) row.y() + 11)));
    }

    @Test
    void draftingTableScreenListsTheReportsOresAndItsButtonsReachTheServer() {
        List<OreDepositManager.MineralResult> minerals = List.of(new OreDepositManager.MineralResult("coal", "Carbon", 4.0, 4.0, 0x222222),
                new OreDepositManager.MineralResult("iron", "Iron", 2.0, 2.0, 0xD8AF93));
        BlockPos pos = ground(SPAWN.m_123341_() - 3, SPAWN.m_123343_() + 3).above();
        // Two reports, at 100, 0 and at -300, 500, share the same two minerals; the single
        // f_42516_ stack after them is the paper the draft uses.
        DraftingTableScreen screen = assertInstanceOf(DraftingTableScreen.class, placeAndOpen(ModItems.DRAFTING_TABLE.get(), pos,
                SoilAnalysisReportItem.createReport(100, 64, 0, "Dirt", "minecraft:dirt", 6.0, minerals),
                SoilAnalysisReportItem.createReport(-300, 64, 500, "Dirt", "minecraft:dirt", 6.0, minerals), new ItemStack(Items.f_42516_)));
        DraftingTableBlockEntity table = (DraftingTableBlockEntity) LEVEL.m_7702_(pos);
        // The table offers coal and then iron, taken from the two reports.
        assertEquals(List.of("coal", "iron"), table.getAvailableOres());

        GuiGraphics closed = render(screen, 0, 0);
        List<String> texts = texts(closed);
        // Three station labels are drawn although only two reports are in, and coal, the first
        // ore, is the one shown.
        assertTrue(texts.containsAll(List.of("Drafting Table", "STN 1", "STN 2", "STN 3", "Carbon [C]")), texts.toString());
        assertFalse(texts.contains("Iron [Fe]"), texts.toString());
        assertEquals(List.of("valtatro:textures/item/soil_analysis_report.png", "valtatro:textures/item/plotting_survey.png"), blits(closed));

        // The dropdown opens on the client alone; choosing its second entry selects iron on the server.
        GuiGraphics.Fill dropdown = fill(closed, 0xFF202A30);
        // The dropdown opens on the client only, so its entries appear in the next render without
        // ticking.
        assertTrue(screen.m_6375_(dropdown.x1() + 5, dropdown.y1() + 5, 0));
        GuiGraphics.Text iron = text(render(screen, 0, 0), "Iron [Fe]"::equals);
        // The entry is clicked 2 pixels below the top of its text.
        assertTrue(screen.m_6375_(iron.x(), iron.y() + 2, 0));
        // The selection lives in the server's block entity, so ticking until it reads "iron"
        // proves the click was sent.
        TestHost.tickUntil(() -> table.getSelectedOreId().equals("iron"), 10_000);
        assertTrue(texts(render(screen, 0, 0)).contains("Iron [Fe]"));

        // The draft button turns the paper into a survey of the two iron stations.
        GuiGraphics.Fill draft = fill(closed, 0xFF285840);
        // The button's place is read from the first render, before the dropdown was used.
        assertTrue(screen.m_6375_(draft.x1() + 5, draft.y1() + 5, 0));
        TestHost.tickUntil(() -> !table.m_8020_(DraftingTableBlockEntity.SURVEY_SLOT).m_41619_(), 10_000);
        assertSame(ModItems.PLOTTING_SURVEY.get(), table.m_8020_(DraftingTableBlockEntity.SURVEY_SLOT).m_41720_());
        // The draft uses up the single f_42516_ stack in PAPER_SLOT.
        assertTrue(table.m_8020_(DraftingTableBlockEntity.PAPER_SLOT).m_41619_());
        // With the paper gone, its faint icon now shows, and the filled survey slot draws no icon.
        assertEquals(List.of("valtatro:textures/item/soil_analysis_report.png", "minecraft:textures/item/paper.png"), blits(render(screen, 0, 0)));
    }
}

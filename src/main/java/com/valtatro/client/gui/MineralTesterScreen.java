/*
 * Draws the mineral tester's container panel entirely from filled rectangles, scaled text and
 * faint slot icons, and gives it hover tooltips and a clickable print button. m_7286_ draws the
 * chassis, slots, lamps and an LCD monitor. The monitor shows an idle scan, a composition readout
 * or a prompt, depending on the probe slot item and whether the menu's block entity has a result.
 * m_280072_ repeats the same layout numbers to hit-test the mouse, and m_6375_ uses the button
 * rectangle to send a click through f_91072_. m_88315_ sets the call order each frame: m_280273_,
 * then the superclass draw, then m_280072_.
 */
package com.valtatro.client.gui;

import com.valtatro.item.SpectrumTubeItem;
import com.valtatro.menu.MineralTesterMenu;
import com.valtatro.worldgen.OreDepositManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MineralTesterScreen extends AbstractContainerScreen<MineralTesterMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("valtatro", "textures/gui/mineral_tester.png");

    /**
     * Each icon below is drawn at 28% opacity over its slot while that slot is empty, as a hint of
     * what belongs there.
     */
    private static final ResourceLocation PROBE_ICON = new ResourceLocation("valtatro", "textures/item/soil_sample_collector.png");
    private static final ResourceLocation TUBE_ICON = new ResourceLocation("valtatro", "textures/item/iron_spectrum_tube.png");
    private static final ResourceLocation PAPER_ICON = new ResourceLocation("minecraft", "textures/item/paper.png");
    private static final ResourceLocation REPORT_ICON = new ResourceLocation("valtatro", "textures/item/soil_analysis_report.png");

    /**
     * Percent positions of the tick marks above the composition bar. Each is mapped onto the bar's
     * width, so 0 and 100 land on its first and last pixel.
     */
    private static final int[] GRADUATION_TICKS = {0, 25, 50, 75, 100};

    /**
     * Per-channel tube and result, refilled by m_7286_ on every frame that shows a readout. An
     * entry is set back to null when that channel's slot holds no spectrum tube, so stale values
     * never carry over between frames.
     */
    private final SpectrumTubeItem[] channelTubes = new SpectrumTubeItem[3];
    private final OreDepositManager.MineralResult[] channelResults = new OreDepositManager.MineralResult[3];

    /**
     * Returns the text unchanged when its style check already holds. Otherwise it returns the
     * component from m_6881_ with its style set through m_131136_(true). Every small-text helper
     * passes its text through here first.
     */
    private static Component ensureBold(Component text) {
        if (text.m_7383_().m_131154_()) {
            return text;
        }
        return text.m_6881_().m_130938_(style -> style.m_131136_(true));
    }

    /**
     * The x,y offset is applied before the scale, so the scale shrinks the glyphs but not the
     * position, and the text is drawn at 0,0 in that space. The bracketing calls on the same pose
     * object keep this transform to this one draw.
     */
    private void drawSmallString(GuiGraphics graphics, Component text, float x, float y, int color, boolean dropShadow, float scale) {
        Component boldText = ensureBold(text);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0f);
        graphics.m_280168_().m_85841_(scale, scale, 1.0f);
        graphics.m_280614_(this.f_96547_, boldText, 0, 0, color, dropShadow);
        graphics.m_280168_().m_85849_();
    }

    /**
     * The width is measured unscaled and then multiplied by the scale. For example, 40 px of text
     * at scale 0.5 takes 20 px, so it starts at centerX - 10. Centered text is always drawn
     * without a shadow.
     */
    private void drawSmallCenteredString(GuiGraphics graphics, Component text, float centerX, float y, int color, float scale) {
        Component boldText = ensureBold(text);
        int textWidth = this.f_96547_.m_92852_(boldText);
        float x = centerX - (textWidth * scale / 2.0f);
        drawSmallString(graphics, boldText, x, y, color, false, scale);
    }

    /**
     * The scaled width is taken back from the right edge. For example, 30 px at scale 0.75 is 22.5
     * px, so with rightX 163 the text starts at 140.5.
     */
    private void drawSmallRightAlignedString(GuiGraphics graphics, Component text, float rightX, float y, int color, boolean dropShadow, float scale) {
        Component boldText = ensureBold(text);
        int textWidth = this.f_96547_.m_92852_(boldText);
        float x = rightX - (textWidth * scale);
        drawSmallString(graphics, boldText, x, y, color, dropShadow, scale);
    }

    public MineralTesterScreen(MineralTesterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 208 x 182 is the panel size. m_7286_, m_280072_ and m_6375_ all centre on it with
        // (screen size - panel size) / 2.
        this.f_97726_ = 208;
        this.f_97727_ = 182;
        this.f_97731_ = -1000;

        this.f_97730_ = 24;
        // 24,5 is where m_280003_ draws the title.
        this.f_97728_ = 24;
        this.f_97729_ = 5;
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Only the title; the panel text is drawn with the background
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0xFFFFFF, false);
    }

    /**
     * Blending plus an alpha of 0.28 in the shader colour makes the 16x16 texture translucent. The
     * icon is placed 1 px inside the slot bevel, so it sits inside the 18x18 well.
     */
    private void drawSlotGhostIcon(GuiGraphics graphics, ResourceLocation texture, int iconX, int iconY) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 0.28f); // semi-transparent watermark
        graphics.m_280163_(texture, iconX, iconY, 0.0f, 0.0f, 16, 16, 16, 16);
        // The shader colour and blending are global render state. Without this reset, every later
        // draw in the frame would stay at 28% opacity.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }

    /**
     * A 4x4 dark square holds a 2x2 face, and the lower row of that face is overdrawn dark to form
     * the slit.
     */
    private void drawScrew(GuiGraphics graphics, int sx, int sy) {
        graphics.m_280509_(sx, sy, sx + 4, sy + 4, 0xFF14181A); // dark outline
        graphics.m_280509_(sx + 1, sy + 1, sx + 3, sy + 3, 0xFF4A555C); // metallic face
        graphics.m_280509_(sx + 1, sy + 2, sx + 3, sy + 3, 0xFF181C1E); // horizontal slit
    }

    /**
     * The border reaches 1 px past the 18x18 well on each side, making 20x20. The lighter 1 px
     * lines on the bottom and right edges give the inset look.
     */
    private void drawSlotBevel(GuiGraphics graphics, int sx, int sy) {
        // Outer solid border
        graphics.m_280509_(sx - 1, sy - 1, sx + 19, sy + 19, 0xFF181D20);
        // Inner slot background
        graphics.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF0E1214);
        graphics.m_280509_(sx, sy + 17, sx + 18, sy + 18, 0xFF353E44); // bottom edge bevel
        graphics.m_280509_(sx + 17, sy, sx + 18, sy + 18, 0xFF353E44); // right edge bevel
    }

    /**
     * A 6x6 shadow surrounds a 4x4 coloured core, with a single half-transparent white pixel as a
     * highlight near its top-left.
     */
    private void drawJewelLamp(GuiGraphics graphics, int lx, int ly, int color) {
        graphics.m_280509_(lx - 1, ly - 1, lx + 5, ly + 5, 0xFF101416); // outer shadow
        graphics.m_280509_(lx, ly, lx + 4, ly + 4, color); // glowing core
        graphics.m_280509_(lx + 1, ly + 1, lx + 2, ly + 2, 0x88FFFFFF); // inner highlight
    }

    /**
     * The two frames meet at startY + 53, so the 3x9 grid and the hotbar look like one framed
     * block. Slots sit on an 18 px pitch, so the 9 columns span 162 px.
     */
    private void drawPlayerInventoryFrames(GuiGraphics graphics, int startX, int startY) {
        // Main frame 3x9
        graphics.m_280509_(startX - 5, startY - 5, startX + 167, startY + 53, 0xFF22272A);
        // Hotbar frame
        graphics.m_280509_(startX - 5, startY + 53, startX + 167, startY + 77, 0xFF22272A);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlotBevel(graphics, startX + col * 18, startY + row * 18);
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            // The three rows end at startY + 54, so placing the hotbar at +58 leaves a 4 px gap
            // between the grid and the hotbar.
            drawSlotBevel(graphics, startX + col * 18, startY + 58);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Integer division centres the panel. For example, a 427 px wide screen gives (427 - 208)
        // / 2 = 109.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // Background chassis
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF2A3135);
        graphics.m_280509_(x, y, x + this.f_97726_, y + 1, 0xFF4A555C); // top highlight
        graphics.m_280509_(x, y, x + 1, y + this.f_97727_, 0xFF4A555C); // left highlight
        graphics.m_280509_(x, y + this.f_97727_ - 1, x + this.f_97726_, y + this.f_97727_, 0xFF14181A); // bottom shadow
        graphics.m_280509_(x + this.f_97726_ - 1, y, x + this.f_97726_, y + this.f_97727_, 0xFF14181A); // right shadow

        // Draw frame screws in corners
        drawScrew(graphics, x + 3, y + 3);
        // The right and bottom screws start 7 px in, so their 4 px squares end 3 px from the edge,
        // matching the 3 px inset of the top-left screw.
        drawScrew(graphics, x + this.f_97726_ - 7, y + 3);
        drawScrew(graphics, x + 3, y + this.f_97727_ - 7);
        drawScrew(graphics, x + this.f_97726_ - 7, y + this.f_97727_ - 7);

        // --- LEFT PROBE & TUBES TRAY ---
        drawSlotBevel(graphics, x + 8, y + 15); // Probe (Slot 0)
        // The left tray uses a 19 px vertical pitch: 15, 34, 53, 72. The lamps and tooltip bands
        // further down rely on the same positions.
        drawSlotBevel(graphics, x + 8, y + 34); // Tube 1 (Slot 1)
        drawSlotBevel(graphics, x + 8, y + 53); // Tube 2 (Slot 2)
        drawSlotBevel(graphics, x + 8, y + 72); // Tube 3 (Slot 3)

        // Watermark icons in empty left slots
        if (this.f_97732_.m_38853_(MineralTesterMenu.PROBE_SLOT).m_7993_().m_41619_()) {
            drawSlotGhostIcon(graphics, PROBE_ICON, x + 9, y + 16);
        }
        // These are each tube bevel's y plus 1, so the ghost icons line up with the wells at 34,
        // 53 and 72.
        int[] tubeSlotY = {35, 54, 73};
        for (int i = 0; i < 3; i++) {
            // Channel i reads slot TUBE_CH1_SLOT + i, so the three tube slots must have
            // consecutive indices. m_280072_ relies on the same ordering when it loops from
            // TUBE_CH1_SLOT to TUBE_CH3_SLOT.
            if (this.f_97732_.m_38853_(MineralTesterMenu.TUBE_CH1_SLOT + i).m_7993_().m_41619_()) {
                drawSlotGhostIcon(graphics, TUBE_ICON, x + 9, y + tubeSlotY[i]);
            }
        }

        // Left jewel lamps (LEDs)
        ItemStack probeItem = this.f_97732_.m_38853_(MineralTesterMenu.PROBE_SLOT).m_7993_();
        // An empty slot shows a dim green that reads as an unlit lamp.
        int probeLedColor = probeItem.m_41619_() ? 0xFF182218 :
                (com.valtatro.item.SoilSampleCollectorItem.hasSample(probeItem) ? 0xFF38FF72 : 0xFFFFA830); // green if ready, amber if insufficient
        drawJewelLamp(graphics, x + 27, y + 21, probeLedColor); // Slot 0

        for (int i = 0; i < 3; i++) {
            ItemStack tubeStack = this.f_97732_.m_38853_(MineralTesterMenu.TUBE_CH1_SLOT + i).m_7993_();
            int ledColor;
            if (tubeStack.m_41720_() instanceof com.valtatro.item.SpectrumTubeItem tube) {
                // ORing in 0xFF000000 forces the alpha byte to full, so a plain RGB spectral
                // colour is drawn opaque rather than invisible.
                ledColor = 0xFF000000 | tube.getSpectralColor();
            } else {
                ledColor = 0xFF141C16;
            }
            // The lamp y of 40 + i*19 is each tube slot's top plus 6, keeping the lamps level with
            // slots at 34, 53 and 72.
            drawJewelLamp(graphics, x + 27, y + 40 + i * 19, ledColor);
        }

        // --- CENTER LCD MONITOR ---
        int monX = x + 35, monY = y + 16, monW = 132, monH = 75;

        // Outer monitor casing (gloss borders)
        graphics.m_280509_(monX - 2, monY - 2, monX + monW + 2, monY + monH + 2, 0xFF181C1E);
        graphics.m_280509_(monX - 1, monY - 1, monX + monW + 1, monY + monH + 1, 0xFF354046);

        // Solid screen area
        graphics.m_280509_(monX, monY, monX + monW, monY + monH, 0xFF08120A);

        // Draw LCD grid lines
        int gridColor = 0xFF0E2214;
        // Horizontal lines fall every 12 px from monY + 12 while below monY + 75, giving rows at
        // 12, 24, 36, 48, 60 and 72.
        for (int gy = monY + 12; gy < monY + monH; gy += 12) {
            graphics.m_280509_(monX, gy, monX + monW, gy + 1, gridColor);
        }
        // Vertical lines fall at 22, 44, 66, 88 and 110. The header strip drawn next covers their
        // top 11 px, so the grid does not cross the header.
        for (int gx = monX + 22; gx < monX + monW; gx += 22) {
            graphics.m_280509_(gx, monY, gx + 1, monY + monH, gridColor);
        }

        // LCD Header
        graphics.m_280509_(monX, monY, monX + monW, monY + 11, 0xFF0C1A10);

        // --- RIGHT PAPER + REPORT TUBE TRAY ---
        // PAPER LABEL at x + 189
        drawSmallCenteredString(graphics, Component.m_237113_("PAPER"), x + 189.0f, y + 10, 0xFFB0B8C0, 0.52f);
        // The slot spans x + 180 to x + 198, so its centre is x + 189, the same x the label above
        // and the REPORT label below are centred on.
        drawSlotBevel(graphics, x + 180, y + 19); // Slot 4: Paper input
        if (this.f_97732_.m_38853_(MineralTesterMenu.PAPER_SLOT).m_7993_().m_41619_()) {
            drawSlotGhostIcon(graphics, PAPER_ICON, x + 181, y + 20);
        }

        // Print Report button
        int btnX = x + 175, btnY = y + 41, btnW = 28, btnH = 18;
        // The button rectangle is half-open on its right and bottom edges. The same numbers are
        // repeated in m_280072_ and m_6375_, so all three must change together.
        boolean btnHovered = mouseX >= btnX && mouseX < btnX + btnW && mouseY >= btnY && mouseY < btnY + btnH;
        
        int btnBaseColor = btnHovered ? 0xFF8A2020 : 0xFF701818;
        int btnBorderColor = btnHovered ? 0xFFBA3838 : 0xFF4A1010;

        graphics.m_280509_(btnX - 1, btnY - 1, btnX + btnW + 1, btnY + btnH + 1, 0xFF181818);
        graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, btnBorderColor);
        graphics.m_280509_(btnX + 1, btnY + 1, btnX + btnW - 1, btnY + btnH - 1, btnBaseColor);

        // Draw button text lines
        drawSmallCenteredString(graphics, Component.m_237113_("PRINT"), btnX + btnW / 2.0f, btnY + 3.5f, 0xFFFFE0E0, 0.5f);
        drawSmallCenteredString(graphics, Component.m_237113_("REPORT"), btnX + btnW / 2.0f, btnY + 9.5f, 0xFFFFD0D0, 0.5f);

        // The report output slot sits below the button, with its label centred at y + 86, just
        // under the slot's bottom edge at y + 84.
        drawSlotBevel(graphics, x + 180, y + 65); // Slot 5: Report Output
        if (this.f_97732_.m_38853_(MineralTesterMenu.REPORT_SLOT).m_7993_().m_41619_()) {
            drawSlotGhostIcon(graphics, REPORT_ICON, x + 181, y + 66);
        }
        // REPORT LABEL at x + 189
        drawSmallCenteredString(graphics, Component.m_237113_("REPORT"), x + 189.0f, y + 86, 0xFFB0B8C0, 0.52f);

        // --- PLAYER INVENTORY FRAMES ---
        drawPlayerInventoryFrames(graphics, x + 24, y + 98);

        // --- MONITOR CANVAS RENDER ENGINE ---
        com.valtatro.block.entity.MineralTesterBlockEntity be = this.f_97732_.getBlockEntity();

        // The monitor has three states. An empty probe slot shows the idle scan. A collector item
        // holding a sample shows the readout. Any other item, or a collector without a sample,
        // shows the prompt in the final branch.
        if (probeItem.m_41619_()) {
            // GEO-SPECTROMETER READY
            drawSmallString(graphics, Component.m_237113_("GEO-SPECTROMETER"), monX + 4, monY + 2.5f, 0xFFE5A84B, false, 0.75f);

            // Draw wavy scanning sinewave
            long time = System.currentTimeMillis() / 70;
            // Time advances one unit every 70 ms. Each column c draws sin((c + t) * 0.16) * 4, so
            // the wave moves left by one column per unit. Its period is about 39 px across the 124
            // drawn columns.
            int waveBaseY = monY + 28;
            for (int wx = 0; wx < monW - 8; wx++) {
                int px = monX + 4 + wx;
                double angle = (wx + time) * 0.16;
                int py = waveBaseY + (int) Math.round(Math.sin(angle) * 4.0);
                graphics.m_280509_(px, py, px + 1, py + 1, 0xFF38FF72);
            }

            drawSmallCenteredString(graphics, Component.m_237113_("VACUUM TUBES PRIMED"), monX + monW / 2.0f, monY + 42, 0xFF7DA882, 0.75f);
            drawSmallCenteredString(graphics, Component.m_237113_("INSERT CORE SAMPLE PROBE"), monX + monW / 2.0f, monY + 56, 0xFF46E87A, 0.75f);

        } else if (probeItem.m_41720_() instanceof com.valtatro.item.SoilSampleCollectorItem && com.valtatro.item.SoilSampleCollectorItem.hasSample(probeItem)) {
            // SOIL SAMPLE DETECTED IN SLOT 0
            int sx = com.valtatro.item.SoilSampleCollectorItem.getSampleX(probeItem);
            int sz = com.valtatro.item.SoilSampleCollectorItem.getSampleZ(probeItem);
            String soilName = com.valtatro.item.SoilSampleCollectorItem.getSoilName(probeItem);
            String soilId = com.valtatro.item.SoilSampleCollectorItem.getSoilId(probeItem);

            // HEADER
            String headerTitle = String.format("CORE: [%s]", soilName);
            drawSmallString(graphics, Component.m_237113_(headerTitle), monX + 4, monY + 2.5f, 0xFF46E87A, false, 0.75f);

            // Only x and z from the sample are shown. They are right-aligned against the monitor's
            // inner right margin so the header title keeps the left side.
            String coordStr = String.format("[%d, %d]", sx, sz);
            drawSmallRightAlignedString(graphics, Component.m_237113_(coordStr), monX + monW - 4, monY + 2.5f, 0xFFD2C6A2, false, 0.75f);

            // Without a block entity or a result yet, only the scanning message is drawn beneath
            // the header.
            if (be != null && be.hasResult()) {
                double totalMineralPct = be.getTotalPercentage();
                double soilPct = Math.max(0.0, 100.0 - totalMineralPct);
                // The soil share is kept to two decimals before it is used for both the bar and
                // the text. For example, a total of 7.456 gives 92.544, then 9254.4, rounded to
                // 9254, then 92.54.
                soilPct = Math.round(soilPct * 100.0) / 100.0;
                int soilColor = OreDepositManager.getSoilColor(soilId);

                // Cache the tube and result of each channel
                for (int i = 0; i < 3; i++) {
                    // Channel results are looked up on the block entity by each tube's element id,
                    // so the readout follows whichever tubes are in the slots right now.
                    ItemStack tubeStack = this.f_97732_.m_38853_(MineralTesterMenu.TUBE_CH1_SLOT + i).m_7993_();
                    if (tubeStack.m_41720_() instanceof SpectrumTubeItem tube) {
                        channelTubes[i] = tube;
                        channelResults[i] = be.getMineralResult(tube.getElementId());
                    } else {
                        channelTubes[i] = null;
                        channelResults[i] = null;
                    }
                }

                // --- 1. DRAW COMPOSITION DATA BAR ---
                int barX = monX + 4;
                int barY = monY + 13;
                // The bar is 124 px wide, inset 4 px inside the 132 px monitor on each side.
                int barW = monW - 8;
                int barH = 5;

                // Bar frame / outline
                graphics.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF142016);
                graphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF101B12);

                // Draw segments
                int soilW = (int) Math.round((soilPct / 100.0) * barW);
                // Soil takes the bar's leftmost share. For example, 92.54% of 124 = 114.7, rounded
                // to 115 px. The clamp guards against a share above 100.
                if (soilW > barW) soilW = barW;
                if (soilW > 0) {
                    graphics.m_280509_(barX, barY, barX + soilW, barY + barH, 0xFF000000 | soilColor);
                }

                // Mineral segments follow the soil segment, in channel order, each starting where
                // the previous one ended.
                int currentX = barX + soilW;
                for (int i = 0; i < 3; i++) {
                    OreDepositManager.MineralResult res = channelResults[i];
                    if (res != null && res.displayedPercentage > 0.0) {
                        // Any positive share gets at least 1 px. For example, 0.05% of 124 rounds
                        // to 0 but is drawn 1 px wide, and 7.46% gives 9 px.
                        int segW = (int) Math.max(1, Math.round((res.displayedPercentage / 100.0) * barW));
                        // Each segment is clipped to the space left in the bar, so rounding and
                        // the 1 px minimum can never overflow the frame. A segment with no room
                        // left is skipped.
                        int drawW = Math.min(segW, barX + barW - currentX);
                        if (drawW > 0) {
                            graphics.m_280509_(currentX, barY, currentX + drawW, barY + barH, 0xFF000000 | res.color);
                            currentX += drawW;
                        }
                    }
                }

                // Graduation markers (ticks)
                int tickColor = 0xFFC8A050;
                for (int pct : GRADUATION_TICKS) {
                    // Scaling by barW - 1 puts the 100% tick on the last pixel, barX + 123, rather
                    // than one past it. 25% maps to round(30.75) = 31. Ticks sit in the frame row
                    // just above the bar.
                    int tx = barX + (int) Math.round((pct / 100.0) * (barW - 1));
                    graphics.m_280509_(tx, barY - 1, tx + 1, barY, tickColor);
                }

                // --- 2. DRAW CHANNEL ROWS ---
                int listY = monY + 21;

                // CH.0 Soil Premise Row
                graphics.m_280509_(monX + 4, listY + 1, monX + 8, listY + 5, 0xFF000000 | soilColor);
                // The CH.0 row always shows the soil matrix share. Channels 1 to 3 follow at 12 px
                // steps below it.
                drawSmallString(graphics, Component.m_237113_(String.format("CH.0  %s", soilName)), monX + 11, listY, 0xFFDDD8CA, false, 0.75f);
                String soilPctStr = String.format("%.2f%%", soilPct);
                drawSmallRightAlignedString(graphics, Component.m_237113_(soilPctStr), monX + monW - 4, listY, 0xFFF0EBE0, false, 0.75f);

                // Channels 1, 2, 3
                for (int i = 0; i < 3; i++) {
                    int channel = i + 1;
                    // Rows sit at listY + 12, 24 and 36. m_280072_ hit-tests these same bands.
                    int rowY = listY + (channel * 12);
                    SpectrumTubeItem tube = channelTubes[i];
                    OreDepositManager.MineralResult res = channelResults[i];

                    if (tube != null) {
                        // A tube with a positive result shows the result's name, colour and share.
                        // A tube without one shows its own name and colour with a fixed 0.00%. An
                        // empty slot shows [NO TUBE] and dashes.
                        if (res != null && res.displayedPercentage > 0.0) {
                            graphics.m_280509_(monX + 4, rowY + 1, monX + 8, rowY + 5, 0xFF000000 | res.color);
                            String chLabel = String.format("CH.%d  %s", channel, res.displayName);
                            drawSmallString(graphics, Component.m_237113_(chLabel), monX + 11, rowY, 0xFF40FF70, false, 0.75f);
                            String pctStr = String.format("%.2f%%", res.displayedPercentage);
                            drawSmallRightAlignedString(graphics, Component.m_237113_(pctStr), monX + monW - 4, rowY, 0xFFFFA830, false, 0.75f);
                        } else {
                            // Tube inserted but no detected share
                            graphics.m_280509_(monX + 4, rowY + 1, monX + 8, rowY + 5, 0xFF000000 | tube.getSpectralColor());
                            String chLabel = String.format("CH.%d  %s", channel, tube.getFormattedName());
                            drawSmallString(graphics, Component.m_237113_(chLabel), monX + 11, rowY, 0xFF7DA882, false, 0.75f);
                            drawSmallRightAlignedString(graphics, Component.m_237113_("0.00%"), monX + monW - 4, rowY, 0xFF65826A, false, 0.75f);
                        }
                    } else {
                        // Empty Tube Slot
                        graphics.m_280509_(monX + 4, rowY + 1, monX + 8, rowY + 5, 0xFF142418);
                        String chLabel = String.format("CH.%d  [NO TUBE]", channel);
                        drawSmallString(graphics, Component.m_237113_(chLabel), monX + 11, rowY, 0xFF2A5035, false, 0.75f);
                        drawSmallRightAlignedString(graphics, Component.m_237113_("---"), monX + monW - 4, rowY, 0xFF2A5035, false, 0.75f);
                    }
                }

            } else {
                // WAITING FOR GALVANOMETER SIGNALS
                drawSmallCenteredString(graphics, Component.m_237113_("GALVANOMETER SCANNING..."), monX + monW / 2.0f, monY + 36, 0xFF46E87A, 0.75f);
            }
        } else {
            // NON-SAMPLED COLLECTED ITEM IN SLOT 0 (Lacking samples or wrong item)
            drawSmallString(graphics, Component.m_237113_("PROBE DISENGAGED"), monX + 4, monY + 2.5f, 0xFFDCA040, false, 0.75f);
            
            drawSmallCenteredString(graphics, Component.m_237113_("EMPTY SAMPLING TUBE"), monX + monW / 2.0f, monY + 25, 0xFFE8B050, 0.75f);
            drawSmallCenteredString(graphics, Component.m_237113_("Right-click ground soil"), monX + monW / 2.0f, monY + 40, 0xFF8FA882, 0.75f);
            drawSmallCenteredString(graphics, Component.m_237113_("to collect core sample"), monX + monW / 2.0f, monY + 53, 0xFF65826A, 0.75f);
        }
    }

    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The superclass tooltip runs first. Each custom branch below then draws at most one
        // tooltip and returns, so the button takes priority over the left tray, which takes
        // priority over the monitor.
        super.m_280072_(graphics, mouseX, mouseY);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        
        // These rectangles must match those drawn in m_7286_. They are recomputed here from the
        // same centred x and y.
        int monX = x + 35, monY = y + 16, monW = 132, monH = 75;
        int btnX = x + 175, btnY = y + 41, btnW = 28, btnH = 18;

        // 1. Print Button Hover Tooltip
        if (mouseX >= btnX && mouseX < btnX + btnW && mouseY >= btnY && mouseY < btnY + btnH) {
            // The tooltip lists every unmet precondition it can see from the slots. It only
            // reports slot state and does not decide whether printing happens.
            ItemStack paper = this.f_97732_.m_38853_(MineralTesterMenu.PAPER_SLOT).m_7993_();
            ItemStack output = this.f_97732_.m_38853_(MineralTesterMenu.REPORT_SLOT).m_7993_();
            ItemStack probe = this.f_97732_.m_38853_(MineralTesterMenu.PROBE_SLOT).m_7993_();
            
            List<Component> tip = new ArrayList<>();
            // The § codes in these strings set the tooltip colours and bold style.
            tip.add(Component.m_237113_("§6Print Soil Analysis Report"));
            if (!output.m_41619_()) {
                tip.add(Component.m_237113_("§c• Output tray already contains a report"));
            }
            if (paper.m_41619_()) {
                tip.add(Component.m_237113_("§c• Insert Paper into the top tray"));
            }
            if (probe.m_41619_() || !com.valtatro.item.SoilSampleCollectorItem.hasSample(probe)) {
                tip.add(Component.m_237113_("§c• Insert a sampled core probe on the left"));
            }
            boolean anyTube = false;
            // Any non-empty tube slot counts here, whatever item it holds.
            for (int i = MineralTesterMenu.TUBE_CH1_SLOT; i <= MineralTesterMenu.TUBE_CH3_SLOT; i++) {
                if (!this.f_97732_.m_38853_(i).m_7993_().m_41619_()) {
                    anyTube = true;
                    break;
                }
            }
            if (!anyTube) {
                tip.add(Component.m_237113_("§c• Insert at least 1 spectrum tube into channels 1-3"));
            }
            
            graphics.m_280677_(this.f_96547_, tip, java.util.Optional.empty(), mouseX, mouseY);
            // Returning keeps the tray and monitor tooltips from also drawing on the same frame.
            return;
        }

        com.valtatro.block.entity.MineralTesterBlockEntity be = this.f_97732_.getBlockEntity();
        ItemStack probe = this.f_97732_.m_38853_(MineralTesterMenu.PROBE_SLOT).m_7993_();

        // 2. Left Tray Hover Tooltips (Probe, Tube 1, 2, 3)
        int leftSocketX = x + 8;
        int leftSocketW = 18;
        // This band is inclusive on both ends, x + 8 to x + 26. Filled slots draw nothing here and
        // fall through to the monitor checks, which start at x + 35 so cannot overlap.
        if (mouseX >= leftSocketX && mouseX <= leftSocketX + leftSocketW) {
            // Slot 0: Probe
            if (mouseY >= y + 15 && mouseY <= y + 33 && probe.m_41619_()) {
                graphics.m_280677_(this.f_96547_, List.of(
                    Component.m_237113_("§6Sampling Probe Receptacle"),
                    Component.m_237113_("§7Insert a Soil Sample Collector with a taken core sample")
                ), java.util.Optional.empty(), mouseX, mouseY);
                return;
            }
            // Slots 1-3: Spectrum Tubes
            int[] tubeY = {y + 34, y + 53, y + 72};
            for (int i = 0; i < 3; i++) {
                // The inclusive bands are 34–52, 53–71 and 72–90, directly after the probe's
                // 15–33, so no two sockets claim the same row of pixels.
                if (mouseY >= tubeY[i] && mouseY <= tubeY[i] + 18) {
                    ItemStack tubeStack = this.f_97732_.m_38853_(MineralTesterMenu.TUBE_CH1_SLOT + i).m_7993_();
                    if (tubeStack.m_41619_()) {
                        graphics.m_280677_(this.f_96547_, List.of(
                            Component.m_237113_(String.format("§6CH.%d Spectrum Tube Socket", i + 1)),
                            Component.m_237113_("§7Insert a Material Spectrum Tube (Iron, Gold, Zinc, etc.)"),
                            Component.m_237113_("§8Projects this element's emission line into Channel " + (i + 1))
                        ), java.util.Optional.empty(), mouseX, mouseY);
                        return;
                    }
                }
            }
        }

        // 3. Center LCD Monitor Hover Tooltips (Specific Channels)
        if (be != null && be.hasResult() && probe.m_41720_() instanceof com.valtatro.item.SoilSampleCollectorItem) {
            String soilName = com.valtatro.item.SoilSampleCollectorItem.getSoilName(probe);
            
            double totalMineralPct = be.getTotalPercentage();
            double soilPct = Math.max(0.0, 100.0 - totalMineralPct);
            soilPct = Math.round(soilPct * 100.0) / 100.0;
            
            // These locals hide the fields of the same names and are filled fresh here. Entries
            // stay null when a slot has no spectrum tube.
            SpectrumTubeItem[] channelTubes = new SpectrumTubeItem[3];
            com.valtatro.worldgen.OreDepositManager.MineralResult[] channelResults = new com.valtatro.worldgen.OreDepositManager.MineralResult[3];

            for (int i = 0; i < 3; i++) {
                ItemStack tubeStack = this.f_97732_.m_38853_(MineralTesterMenu.TUBE_CH1_SLOT + i).m_7993_();
                if (tubeStack.m_41720_() instanceof SpectrumTubeItem tube) {
                    channelTubes[i] = tube;
                    channelResults[i] = be.getMineralResult(tube.getElementId());
                }
            }

            // 3.1 Composition Histogram hover
            int barX = monX + 4, barY = monY + 13, barW = monW - 8, barH = 5;
            // The hover area includes the 1 px frame rows above and below the bar. It lists the
            // soil share plus each channel with a positive result.
            if (mouseX >= barX && mouseX <= barX + barW && mouseY >= barY - 1 && mouseY <= barY + barH + 1) {
                List<Component> tip = new ArrayList<>();
                tip.add(Component.m_237113_("§6§lGeo-Spectrometer Analysis"));
                tip.add(Component.m_237113_(String.format("§e■ §f%s Matrix: §7%.2f%%", soilName, soilPct)));
                boolean anyActive = false;
                for (int i = 0; i < 3; i++) {
                    com.valtatro.worldgen.OreDepositManager.MineralResult res = channelResults[i];
                    if (res != null && res.displayedPercentage > 0.0) {
                        tip.add(Component.m_237113_(String.format("§a■ §f%s (CH.%d): §e%.2f%%", res.displayName, i + 1, res.displayedPercentage)));
                        anyActive = true;
                    }
                }
                if (!anyActive) {
                    tip.add(Component.m_237113_("§8(Insert Spectrum Tubes in slots 1-3 to resolve spectral lines)"));
                }
                tip.add(Component.m_237113_("§8(±0.05% Galvanometric Tolerance)"));
                graphics.m_280677_(this.f_96547_, tip, java.util.Optional.empty(), mouseX, mouseY);
                return;
            }

            // 3.2 Legend rows hover (CH.0 to CH.3)
            int listY = monY + 21;
            // The CH.0 band is half-open, listY to listY + 11, so it never overlaps the channel 1
            // band that starts at listY + 12.
            if (mouseX >= monX + 4 && mouseX <= monX + monW - 4 && mouseY >= listY && mouseY < listY + 12) {
                graphics.m_280677_(this.f_96547_, List.of(
                    Component.m_237113_(String.format("§6CH.0: %s (Base Matrix Soil)", soilName)),
                    Component.m_237113_(String.format("§7Bulk Soil Fraction: §f%.2f%%", soilPct)),
                    Component.m_237113_("§8Unmineralized country soil volume (88% - 100%)")
                ), java.util.Optional.empty(), mouseX, mouseY);
                return;
            }
            for (int i = 0; i < 3; i++) {
                // Channel i's band starts at listY + (i + 1) * 12, matching the rows drawn in
                // m_7286_.
                int rowY = listY + ((i + 1) * 12);
                if (mouseX >= monX + 4 && mouseX <= monX + monW - 4 && mouseY >= rowY && mouseY < rowY + 12) {
                    SpectrumTubeItem tube = channelTubes[i];
                    com.valtatro.worldgen.OreDepositManager.MineralResult res = channelResults[i];
                    
                    if (tube != null) {
                        // A tube with no result is reported as 0.00%, as on the monitor.
                        double pct = res != null ? res.displayedPercentage : 0.0;
                        graphics.m_280677_(this.f_96547_, List.of(
                            Component.m_237113_(String.format("§6CH.%d: %s Emission Line", i + 1, tube.getFormattedName())),
                            Component.m_237113_(String.format("§7Projected Soil Fraction: §e%.2f%%", pct)),
                            Component.m_237113_(String.format("§8Active Tube: %s", tube.getFormattedName()))
                        ), java.util.Optional.empty(), mouseX, mouseY);
                    } else {
                        graphics.m_280677_(this.f_96547_, List.of(
                            Component.m_237113_(String.format("§7CH.%d Socket: §8[NO TUBE INSERTED]", i + 1)),
                            Component.m_237113_(String.format("§8Insert a Material Spectrum Tube into Slot %d on the left", i + 1)),
                            Component.m_237113_("§8to project this channel's elemental concentration.")
                        ), java.util.Optional.empty(), mouseX, mouseY);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled here. Any other button, or a click outside the
        // rectangle, goes to the superclass.
        if (button == 0) {
            int x = (this.f_96543_ - this.f_97726_) / 2;
            int y = (this.f_96544_ - this.f_97727_) / 2;
            
            int btnX = x + 175, btnY = y + 41, btnW = 28, btnH = 18;
            if (mouseX >= btnX && mouseX < btnX + btnW && mouseY >= btnY && mouseY < btnY + btnH) {
                // If either reference is null, the click falls through to the superclass instead
                // of being consumed.
                if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                    // Send the print button click to the server
                    this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 0);
                    // Returning true consumes the click. 0 is the id passed along with the menu's
                    // f_38840_ for this button.
                    return true;
                }
            }
        }
        // Clicks outside the button reach the superclass, which is where ordinary slot clicks are
        // handled.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ runs before the superclass draw, and m_280072_ runs after it, so the custom
        // tooltips are drawn last in the frame.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}

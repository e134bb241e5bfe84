/*
 * Draws and drives the drafting-table container screen: a slate panel with three report slots, an
 * ore dropdown, paper and survey slots, a plot button, and a parchment canvas that maps survey
 * stations and their triangulated target onto pixels. m_7286_ redraws everything each frame from
 * the menu's slots and the block entity's ores, stations and TriangulationHelper.Result. m_6375_
 * tests clicks against the same hard-coded rectangles and turns them into dropdown toggles or
 * m_105208_ calls carrying 0 or 100 plus an option index. dropdownOpen is the only state kept
 * between frames; clicks write it and rendering reads it. m_280072_ repeats the canvas projection
 * for hover details, so layout numbers and projection math must change together in every method
 * that uses them.
 */
package com.valtatro.client.gui;

import com.valtatro.block.entity.DraftingTableBlockEntity;
import com.valtatro.menu.DraftingTableMenu;
import com.valtatro.worldgen.TriangulationHelper;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class DraftingTableScreen extends AbstractContainerScreen<DraftingTableMenu> {
    /**
     * Ghost textures drawn faintly inside the report, paper and survey slots, and only while the
     * matching slot is empty.
     */
    private static final ResourceLocation REPORT_ICON = new ResourceLocation("valtatro", "textures/item/soil_analysis_report.png");
    private static final ResourceLocation PAPER_ICON = new ResourceLocation("minecraft", "textures/item/paper.png");
    private static final ResourceLocation SURVEY_ICON = new ResourceLocation("valtatro", "textures/item/plotting_survey.png");

    /**
     * Whether the ore option list is shown under the selector. Only m_6375_ changes it, and
     * m_7286_ reads it, so the list opens and closes on clicks, never on hover.
     */
    private boolean dropdownOpen = false;

    public DraftingTableScreen(DraftingTableMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These two values set the panel size, 232 by 224. Every method centers the panel with
        // them, so x = (f_96543_ - 232) / 2; a 480-wide f_96543_ gives x = 124.
        this.f_97726_ = 232;
        this.f_97727_ = 224;
        this.f_97731_ = -1000; // Suppress default left inventory label
        // Title position relative to the panel corner, read back by m_280003_ when it draws the
        // title.
        this.f_97728_ = 14;
        this.f_97729_ = 6;
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Draws only the title, white and without shadow, at (14, 6). No other label is drawn by
        // this override.
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0xFFFFFF, false);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Panel origin. m_6375_ and m_280072_ recompute it the same way, so all hit boxes stay
        // aligned with what is drawn here.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // Draw dark slate main background
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF353D42); // Slate dark background
        
        // Draw metallic outline border
        graphics.m_280509_(x, y, x + this.f_97726_, y + 2, 0xFF58646C); // Top highlight
        // The highlight and shadow strips are each 2 px thick and drawn after the base fill so
        // they sit on top of it.
        graphics.m_280509_(x, y, x + 2, y + this.f_97727_, 0xFF58646C); // Left highlight
        graphics.m_280509_(x, y + this.f_97727_ - 2, x + this.f_97726_, y + this.f_97727_, 0xFF1C2226); // Bottom shadow
        graphics.m_280509_(x + this.f_97726_ - 2, y, x + this.f_97726_, y + this.f_97727_, 0xFF1C2226); // Right shadow

        // Draw 4 industrial bolts/screws in corners
        drawScrew(graphics, x + 4, y + 4);
        // Screws are 4 px squares. An offset of width minus 8 leaves the right and bottom screws 4
        // px from the edge, mirroring the +4 inset on the left and top.
        drawScrew(graphics, x + this.f_97726_ - 8, y + 4);
        drawScrew(graphics, x + 4, y + this.f_97727_ - 8);
        drawScrew(graphics, x + this.f_97726_ - 8, y + this.f_97727_ - 8);

        // Draw station report input slot frames (18x18 slots)
        int[] reportY = {22, 44, 66};
        // Report slots sit 22 px apart at rows 22, 44 and 66. REPORT_SLOT_1 + i assumes the three
        // report slot indices in DraftingTableMenu are consecutive.
        for (int i = 0; i < 3; i++) {
            // The bevel is placed 1 px up and left of the icon position, so the 16 px icon sits
            // inside the 18 px socket.
            drawSlotBevel(graphics, x + 15, y + reportY[i] - 1);
            if (this.f_97732_.m_38853_(DraftingTableMenu.REPORT_SLOT_1 + i).m_7993_().m_41619_()) {
                drawSlotGhostIcon(graphics, REPORT_ICON, x + 16, y + reportY[i]);
            }
            // Labels each station by its 1-based slot number, 5 px below the slot top, at 0.7
            // scale.
            drawSmallString(graphics, Component.m_237113_(String.format("STN %d", i + 1)), x + 35, y + reportY[i] + 5, 0xFFC0C8D0, false, 0.7f);
        }

        // Draw Target Ore selection display button
        DraftingTableBlockEntity be = this.f_97732_.getBlockEntity();
        // When the block entity is missing, an empty list and empty id let the rest of the method
        // run without null checks and show "[No Ore]".
        List<String> availableOres = be != null ? be.getAvailableOres() : List.of();
        String selectedOre = be != null ? be.getSelectedOreId() : "";
        
        int dropX = x + 15;
        int dropY = y + 88;
        int dropW = 59;
        int dropH = 14;
        // Hit test is half-open: a mouse at dropX + 59 is outside. m_6375_ uses the same bounds,
        // so hover highlighting and clicks agree.
        boolean dropHovered = mouseX >= dropX && mouseX < dropX + dropW && mouseY >= dropY && mouseY < dropY + dropH;
        
        // Elegant industrial dropdown selector behind smooth text
        graphics.m_280509_(dropX, dropY, dropX + dropW, dropY + dropH, dropHovered ? 0xFF28343C : 0xFF202A30); // Dark slate
        // The lighter top and left edges, over darker bottom and right edges, give the selector a
        // raised bevel.
        graphics.m_280509_(dropX, dropY, dropX + dropW, dropY + 1, 0xFF4A5A66); // Top bevel
        graphics.m_280509_(dropX, dropY, dropX + 1, dropY + dropH, 0xFF4A5A66); // Left bevel
        graphics.m_280509_(dropX, dropY + dropH - 1, dropX + dropW, dropY + dropH, 0xFF141A1E); // Bottom shadow
        graphics.m_280509_(dropX + dropW - 1, dropY, dropX + dropW, dropY + dropH, 0xFF141A1E); // Right shadow

        // An empty selected id shows the placeholder. Otherwise the block entity supplies the
        // display name for the id.
        String displayOreName = (be != null && !selectedOre.isEmpty()) ? be.getOreDisplayName(selectedOre) : "[No Ore]";
        drawSmallString(graphics, Component.m_237113_(displayOreName), dropX + 3, dropY + 3.5f, 0xFFFFA830, false, 0.7f);
        // The arrow sits 8 px in from the selector's right edge, inside the 59 px width.
        drawSmallString(graphics, Component.m_237113_("▼"), dropX + dropW - 8, dropY + 3.5f, 0xFF88A0B0, false, 0.7f);

        // Draw Paper input slot frame (18x18 slot)
        drawSlotBevel(graphics, x + 15, y + 107);
        // Ghost icon offsets are 1 px inside the bevel origin, the same as for the report slots.
        if (this.f_97732_.m_38853_(DraftingTableMenu.PAPER_SLOT).m_7993_().m_41619_()) {
            drawSlotGhostIcon(graphics, PAPER_ICON, x + 16, y + 108);
        }

        // Draw Survey output slot frame (18x18 slot)
        drawSlotBevel(graphics, x + 55, y + 107);
        // The survey slot is at x + 55, leaving room between it and the paper slot for the 18 px
        // plot button at x + 35.
        if (this.f_97732_.m_38853_(DraftingTableMenu.SURVEY_SLOT).m_7993_().m_41619_()) {
            drawSlotGhostIcon(graphics, SURVEY_ICON, x + 56, y + 108);
        }
        // The centers x + 24 and x + 64 are each slot's left edge plus 9, half of the 18 px
        // socket, so the labels center under their slots.
        drawSmallCenteredString(graphics, Component.m_237113_("PAPER"), x + 24.0f, y + 127, 0xFF90A0A8, 0.52f);
        drawSmallCenteredString(graphics, Component.m_237113_("SURVEY"), x + 64.0f, y + 127, 0xFF90A0A8, 0.52f);

        // Draw Plot Survey button (clickable 18x16)
        int btnX = x + 35;
        // The button is 1 px lower than the slot bevels and 16 px tall, so it lines up with the 16
        // px icon rows. m_6375_ and m_280072_ repeat these exact bounds.
        int btnY = y + 108;
        int btnW = 18;
        int btnH = 16;
        boolean btnHovered = mouseX >= btnX && mouseX < btnX + btnW && mouseY >= btnY && mouseY < btnY + btnH;
        // The base fill changes with hover; the four edge strips below stay the same.
        graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, btnHovered ? 0xFF408060 : 0xFF285840);
        graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + 1, 0xFF60B080);
        graphics.m_280509_(btnX, btnY, btnX + 1, btnY + btnH, 0xFF60B080);
        graphics.m_280509_(btnX, btnY + btnH - 1, btnX + btnW, btnY + btnH, 0xFF183828);
        graphics.m_280509_(btnX + btnW - 1, btnY, btnX + btnW, btnY + btnH, 0xFF183828);
        
        // Centered on btnX + 9, the button's horizontal middle.
        drawSmallCenteredString(graphics, Component.m_237113_("▶"), btnX + btnW / 2.0f, btnY + 3.5f, 0xFFFFFFFF, 0.85f);

        // --- Draw Cartography Canvas Area ---
        int canvasX = x + 84;
        // The canvas is 138 by 114 px. The same four numbers appear in m_280072_ for hover tests.
        int canvasY = y + 18;
        int canvasW = 138;
        int canvasH = 114;

        // Draw cartography paper with shadow
        graphics.m_280509_(canvasX - 2, canvasY - 2, canvasX + canvasW + 2, canvasY + canvasH + 2, 0xFF20262A); // Dark outline
        graphics.m_280509_(canvasX - 1, canvasY - 1, canvasX + canvasW + 1, canvasY + canvasH + 1, 0xFF8A7E6C); // Chrome border
        graphics.m_280509_(canvasX, canvasY, canvasX + canvasW, canvasY + canvasH, 0xFFEDE7D5); // Warm parchment bg

        // Draw grid lines inside canvas (every 10 pixels)
        for (int gx = canvasX + 10; gx < canvasX + canvasW; gx += 10) {
            graphics.m_280509_(gx, canvasY, gx + 1, canvasY + canvasH, 0xFFD8D2BE); // Slight grid tint
        }
        // With a height of 114, horizontal lines fall at offsets 10 to 110, 11 lines in all.
        for (int gy = canvasY + 10; gy < canvasY + canvasH; gy += 10) {
            graphics.m_280509_(canvasX, gy, canvasX + canvasW, gy + 1, 0xFFD8D2BE);
        }

        // Draw compass axis lines in canvas center
        int midX = canvasX + canvasW / 2;
        int midY = canvasY + canvasH / 2;
        graphics.m_280509_(canvasX, midY, canvasX + canvasW, midY + 1, 0xFFB8B098); // X axis (W-E)
        graphics.m_280509_(midX, canvasY, midX + 1, canvasY + canvasH, 0xFFB8B098); // Z axis (N-S)

        // Draw cardinal direction letters
        drawSmallCenteredString(graphics, Component.m_237113_("N"), midX, canvasY + 2, 0xFF706858, 0.65f);
        drawSmallCenteredString(graphics, Component.m_237113_("S"), midX, canvasY + canvasH - 7, 0xFF706858, 0.65f);
        drawSmallString(graphics, Component.m_237113_("W"), canvasX + 2, midY - 3, 0xFF706858, false, 0.65f);
        drawSmallString(graphics, Component.m_237113_("E"), canvasX + canvasW - 7, midY - 3, 0xFF706858, false, 0.65f);

        // --- Draw Cartography Plotting details ---
        renderDraftingCanvas(graphics, be, canvasX, canvasY, canvasW, canvasH);

        // --- Draw player inventory 3x9 grid and hotbar frames ---
        drawPlayerInventoryFrames(graphics, x + 36, y + 142);

        // --- Draw dropdown open list if selected ---
        if (dropdownOpen && !availableOres.isEmpty()) {
            // The list starts right under the selector at dropY + 14, which matches m_6375_'s y +
            // 88 + 14. Each row is 12 px, so three ores take 36 px.
            int menuY = dropY + dropH;
            int itemH = 12;
            int totalH = availableOres.size() * itemH;
            
            // Overlay background panel
            graphics.m_280509_(dropX - 1, menuY - 1, dropX + dropW + 1, menuY + totalH + 1, 0xFF14181A); // Dark outline
            graphics.m_280509_(dropX, menuY, dropX + dropW, menuY + totalH, 0xFF242E35); // slate panel
            
            for (int i = 0; i < availableOres.size(); i++) {
                String ore = availableOres.get(i);
                int iy = menuY + i * itemH;
                // A row is hovered only inside its own 12 px band, which uses the same arithmetic
                // m_6375_ uses to pick the clicked index.
                boolean hover = mouseX >= dropX && mouseX < dropX + dropW && mouseY >= iy && mouseY < iy + itemH;
                if (hover) {
                    graphics.m_280509_(dropX, iy, dropX + dropW, iy + itemH, 0xFF354652); // hover active bar
                }
                // Without a block entity the raw id is shown instead of a display name.
                String name = (be != null) ? be.getOreDisplayName(ore) : ore;
                drawSmallString(graphics, Component.m_237113_(name), dropX + 3, iy + 2.5f, 0xFFFFA830, false, 0.7f);
            }
        }
    }

    /**
     * Projects station circles and the triangulation result from world X/Z into canvas pixels. It
     * fits a bounding box, enforces a minimum span, then scales around the box center. m_280072_
     * repeats this projection to find hover targets.
     */
    private void renderDraftingCanvas(GuiGraphics graphics, DraftingTableBlockEntity be, int canvasX, int canvasY, int canvasW, int canvasH) {
        if (be == null) return;
        List<TriangulationHelper.Station> stations = be.getStationsForSelectedOre();
        // Returning here also ensures the bounds below are set from at least one station rather
        // than left at ±Double.MAX_VALUE.
        if (stations.isEmpty()) {
            // Empty notice
            drawSmallCenteredString(graphics, Component.m_237113_("NO STATIONS PLOTTED"), canvasX + canvasW / 2.0f, canvasY + canvasH / 2.0f - 8, 0xFF8A806C, 0.75f);
            drawSmallCenteredString(graphics, Component.m_237113_("Insert Soil Analysis Reports"), canvasX + canvasW / 2.0f, canvasY + canvasH / 2.0f + 2, 0xFFA09680, 0.65f);
            return;
        }

        TriangulationHelper.Result result = be.getTriangulationResult();

        // Calculate bounds to normalize points to canvas size
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;

        for (TriangulationHelper.Station s : stations) {
            // Bounds include each station's full circle, x ± radius, so rings fit, not just their
            // centers.
            minX = Math.min(minX, s.x() - s.radius());
            maxX = Math.max(maxX, s.x() + s.radius());
            minZ = Math.min(minZ, s.z() - s.radius());
            maxZ = Math.max(maxZ, s.z() + s.radius());
        }

        // The resolved point takes priority. The two candidates widen the bounds only when the
        // result is not resolved with a single solution.
        if (result.resolved() && result.singleSolution() != null) {
            minX = Math.min(minX, result.singleSolution().x());
            maxX = Math.max(maxX, result.singleSolution().x());
            minZ = Math.min(minZ, result.singleSolution().z());
            maxZ = Math.max(maxZ, result.singleSolution().z());
        } else if (result.candidateA() != null && result.candidateB() != null) {
            minX = Math.min(minX, Math.min(result.candidateA().x(), result.candidateB().x()));
            maxX = Math.max(maxX, Math.max(result.candidateA().x(), result.candidateB().x()));
            minZ = Math.min(minZ, Math.min(result.candidateA().z(), result.candidateB().z()));
            maxZ = Math.max(maxZ, Math.max(result.candidateA().z(), result.candidateB().z()));
        }

        // Enforce a minimum span of 2000 blocks on each axis
        double spanX = Math.max(2000, maxX - minX);
        double spanZ = Math.max(2000, maxZ - minZ);

        // Center bounds around their midpoints
        double centerX = (minX + maxX) / 2.0;
        double centerZ = (minZ + maxZ) / 2.0;

        // Calculate coordinate scale factors, leaving a 10px margin on each side
        double scale = Math.min((canvasW - 20) / spanX, (canvasH - 20) / spanZ);

        int midCanvasX = canvasX + canvasW / 2;
        int midCanvasY = canvasY + canvasH / 2;

        // Draw station circles
        int[] colors = {0xFF2060C0, 0xFF8030B0, 0xFF007070}; // Blue, Purple, Teal
        for (int i = 0; i < stations.size(); i++) {
            TriangulationHelper.Station s = stations.get(i);
            // In the example, station 1 lands at round(-550 * 0.047) = -26 px from the canvas
            // middle, and station 2 at round(450 * 0.047) = 21 px.
            int sx = midCanvasX + (int)Math.round((s.x() - centerX) * scale);
            int sy = midCanvasY + (int)Math.round((s.z() - centerZ) * scale);
            // Math.round returns a long, hence the cast. Radii 300 and 400 give 14 and 19 px, and
            // any ring is at least 2 px.
            int sr = (int)Math.max(2, Math.round(s.radius() * scale));

            // Colors cycle by station index, so a fourth station would reuse blue.
            int col = colors[i % colors.length];

            // Draw hollow circle ring
            drawHollowCircle(graphics, sx, sy, sr, col, canvasX, canvasY, canvasW, canvasH);
        }

        // Draw station dots last so they stay visible on top
        for (int i = 0; i < stations.size(); i++) {
            TriangulationHelper.Station s = stations.get(i);
            int sx = midCanvasX + (int)Math.round((s.x() - centerX) * scale);
            int sy = midCanvasY + (int)Math.round((s.z() - centerZ) * scale);
            int col = colors[i % colors.length];

            // The 2 px and 3 px insets keep the whole 5 by 5 dot (sx - 2 to sx + 2) inside the
            // canvas. A station off the canvas gets no dot and no label.
            if (sx >= canvasX + 2 && sx <= canvasX + canvasW - 3 && sy >= canvasY + 2 && sy <= canvasY + canvasH - 3) {
                // A dark 5 px square, then a 3 px colored core on top of it.
                graphics.m_280509_(sx - 2, sy - 2, sx + 3, sy + 3, 0xFF141414);
                graphics.m_280509_(sx - 1, sy - 1, sx + 2, sy + 2, col);

                // Small station index label
                drawSmallString(graphics, Component.m_237113_(String.valueOf(i + 1)), sx + 3, sy - 4, 0xFF101010, false, 0.65f);
            }
        }

        // Draw resolved target
        if (result.resolved() && result.singleSolution() != null) {
            // Same projection as the stations, so the target lines up with the rings.
            int tx = midCanvasX + (int)Math.round((result.singleSolution().x() - centerX) * scale);
            int ty = midCanvasY + (int)Math.round((result.singleSolution().z() - centerZ) * scale);

            // Only the center point is tested against the canvas. The 6 px arms and glow are drawn
            // without clipping.
            if (tx >= canvasX && tx <= canvasX + canvasW && ty >= canvasY && ty <= canvasY + canvasH) {
                // Target: red cross-hair with translucent glow
                graphics.m_280509_(tx - 6, ty, tx + 7, ty + 1, 0xFFD81010);
                graphics.m_280509_(tx, ty - 6, tx + 1, ty + 7, 0xFFD81010);
                // The 0x40 alpha makes this fill partly transparent over the parchment.
                graphics.m_280509_(tx - 3, ty - 3, tx + 4, ty + 4, 0x40D81010); // Translucent glow fill
                graphics.m_280509_(tx - 1, ty - 1, tx + 2, ty + 2, 0xFFFF2020); // Inner resolved dot
            }
        } else if (result.candidateA() != null && result.candidateB() != null) {
            // Draw candidate solutions
            int ax = midCanvasX + (int)Math.round((result.candidateA().x() - centerX) * scale);
            int ay = midCanvasY + (int)Math.round((result.candidateA().z() - centerZ) * scale);

            int bx = midCanvasX + (int)Math.round((result.candidateB().x() - centerX) * scale);
            int by = midCanvasY + (int)Math.round((result.candidateB().z() - centerZ) * scale);

            // Draw orange cross marks for candidates
            drawCrosshair(graphics, ax, ay, 0xFFD06800, canvasX, canvasY, canvasW, canvasH);
            drawCrosshair(graphics, bx, by, 0xFFD06800, canvasX, canvasY, canvasW, canvasH);

            // Labels sit 3 px right of and 4 px above each mark. Unlike the marks, they are drawn
            // even when the point falls outside the canvas.
            drawSmallString(graphics, Component.m_237113_("A"), ax + 3, ay - 4, 0xFF904000, false, 0.65f);
            drawSmallString(graphics, Component.m_237113_("B"), bx + 3, by - 4, 0xFF904000, false, 0.65f);
        }
    }

    /**
     * Draws a 9 px plus sign centered on (cx, cy), but only when the center lies within the
     * inclusive bounds. The arms themselves are not clipped.
     */
    private void drawCrosshair(GuiGraphics graphics, int cx, int cy, int color, int minX, int minY, int w, int h) {
        if (cx >= minX && cx <= minX + w && cy >= minY && cy <= minY + h) {
            graphics.m_280509_(cx - 4, cy, cx + 5, cy + 1, color);
            graphics.m_280509_(cx, cy - 4, cx + 1, cy + 5, color);
        }
    }

    /**
     * Approximates a circle outline by plotting single pixels at equally spaced angles, and skips
     * any pixel outside the half-open clip rectangle so rings crossing the canvas edge are cut
     * off.
     */
    private void drawHollowCircle(GuiGraphics graphics, int cx, int cy, int radius, int color, int clipX, int clipY, int clipW, int clipH) {
        int x1 = clipX, y1 = clipY, x2 = clipX + clipW, y2 = clipY + clipH;
        // At least 36 points are used, rising with radius: r = 10 gives 36 steps and r = 24 gives
        // 48, which keeps gaps between plotted pixels small on large rings.
        int steps = Math.max(36, radius * 2);
        double angleStep = (Math.PI * 2) / steps;
        for (int i = 0; i < steps; i++) {
            double a = i * angleStep;
            int px = cx + (int)Math.round(Math.cos(a) * radius);
            int py = cy + (int)Math.round(Math.sin(a) * radius);
            if (px >= x1 && px < x2 && py >= y1 && py < y2) {
                graphics.m_280509_(px, py, px + 1, py + 1, color);
            }
        }
    }

    /**
     * Three stacked fills: a dark 4 px square, a 2 px metal center, and a dark 2 by 1 slot line
     * across its lower half.
     */
    private void drawScrew(GuiGraphics graphics, int sx, int sy) {
        // Industrial rivets / screws 
        graphics.m_280509_(sx, sy, sx + 4, sy + 4, 0xFF182024); // outline bolt
        graphics.m_280509_(sx + 1, sy + 1, sx + 3, sy + 3, 0xFF58646C); // metal bolt
        graphics.m_280509_(sx + 1, sy + 2, sx + 3, sy + 3, 0xFF242C30); // slot
    }

    /**
     * Draws a 20 px frame whose 18 px socket starts at (sx, sy). The outer box extends 1 px on
     * every side, and lighter lines mark the socket's bottom and right edges.
     */
    private void drawSlotBevel(GuiGraphics graphics, int sx, int sy) {
        // Standard 18x18 industrial slot
        graphics.m_280509_(sx - 1, sy - 1, sx + 19, sy + 19, 0xFF1C2226); // outer shadow box
        graphics.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF14181B); // center socket color
        graphics.m_280509_(sx, sy + 17, sx + 18, sy + 18, 0xFF4A565E); // bottom bevel
        graphics.m_280509_(sx + 17, sy, sx + 18, sy + 18, 0xFF4A565E); // right bevel
    }

    /**
     * Draws a 3 by 9 grid on an 18 px pitch, plus a hotbar row at +58, which leaves a 4 px gap
     * after the grid's 54 px. The two backdrop fills together span -5 to +77, which covers the
     * last hotbar frame ending at 58 + 19.
     */
    private void drawPlayerInventoryFrames(GuiGraphics graphics, int startX, int startY) {
        // Section backdrop
        graphics.m_280509_(startX - 5, startY - 5, startX + 167, startY + 53, 0xFF2C3439);
        graphics.m_280509_(startX - 5, startY + 53, startX + 167, startY + 77, 0xFF2C3439);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlotBevel(graphics, startX + col * 18, startY + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlotBevel(graphics, startX + col * 18, startY + 58);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Recomputes the panel origin so hit boxes match m_7286_ for the current f_96543_ and
        // f_96544_.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        DraftingTableBlockEntity be = this.f_97732_.getBlockEntity();
        List<String> availableOres = be != null ? be.getAvailableOres() : List.of();
        // Saved before the list handling below may close the dropdown. Without it, a click on the
        // selector while the list is open would close it and then immediately reopen it.
        boolean wasOpen = dropdownOpen;

        // Check dropdown options click if open
        if (dropdownOpen && !availableOres.isEmpty()) {
            int dropX = x + 15;
            // y + 88 + 14 is the selector's bottom edge, where m_7286_ starts drawing the list.
            int dropY = y + 88 + 14;
            int dropW = 59;
            int itemH = 12;

            // The height check covers only the drawn rows, so a click just below the last option
            // is treated as outside the list.
            if (mouseX >= dropX && mouseX < dropX + dropW && mouseY >= dropY && mouseY < dropY + availableOres.size() * itemH) {
                // The cast applies to the offset before integer division. A click 25 px below the
                // list top gives 25 / 12 = 2, the third option.
                int clickedIndex = (int)(mouseY - dropY) / itemH;
                if (clickedIndex >= 0 && clickedIndex < availableOres.size()) {
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        // Sends 100 plus the option index, so the third option sends 102. The
                        // index refers to the order of getAvailableOres at the moment of the
                        // click.
                        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 100 + clickedIndex);
                    }
                    dropdownOpen = false;
                    return true;
                }
            }
            // Any click outside the options closes the list, then falls through so the same click
            // can still hit the selector, the plot button or a slot.
            dropdownOpen = false;
        }

        // Check dropdown button click
        int dropX = x + 15;
        int dropY = y + 88;
        int dropW = 59;
        int dropH = 14;

        if (mouseX >= dropX && mouseX < dropX + dropW && mouseY >= dropY && mouseY < dropY + dropH) {
            // Toggles against the state saved before this click: if the list was open, it stays
            // closed.
            dropdownOpen = !wasOpen;
            return true;
        }

        // Check Survey Plot Button click (Button ID 0)
        int btnX = x + 35;
        int btnY = y + 108;
        int btnW = 18;
        int btnH = 16;
        if (mouseX >= btnX && mouseX < btnX + btnW && mouseY >= btnY && mouseY < btnY + btnH
                && this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            // The plot button sends 0 and consumes the click. Without f_96541_ or f_91072_, the
            // click goes to the super handler instead.
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 0);
            return true;
        }

        // Clicks not used by this screen's widgets, such as those on slots, go to the default
        // container handling.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Default tooltips are drawn first; the button and canvas tooltips from this method are
        // drawn after them.
        super.m_280072_(graphics, mouseX, mouseY);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // 1. Plot Survey Button Tooltip
        int btnX = x + 35;
        int btnY = y + 108;
        int btnW = 18;
        int btnH = 16;
        // The button tooltip always shows its title line and adds one red line for each unmet
        // condition. With nothing missing, only the title shows.
        if (mouseX >= btnX && mouseX < btnX + btnW && mouseY >= btnY && mouseY < btnY + btnH) {
            ItemStack paper = this.f_97732_.m_38853_(DraftingTableMenu.PAPER_SLOT).m_7993_();
            ItemStack output = this.f_97732_.m_38853_(DraftingTableMenu.SURVEY_SLOT).m_7993_();
            DraftingTableBlockEntity be = this.f_97732_.getBlockEntity();
            
            List<Component> tip = new ArrayList<>();
            tip.add(Component.m_237113_("§6Draft Plotting Survey"));
            if (!output.m_41619_()) tip.add(Component.m_237113_("§c• Output slot already has a survey"));
            if (paper.m_41619_()) tip.add(Component.m_237113_("§c• Insert Paper into the paper slot"));
            // Fewer than two stations for the selected ore, or no block entity, adds the reports
            // requirement.
            if (be == null || be.getStationsForSelectedOre().size() < 2) {
                tip.add(Component.m_237113_("§c• Requires at least 2 reports containing the selected ore"));
            }
            graphics.m_280677_(this.f_96547_, tip, Optional.empty(), mouseX, mouseY);
            // Returning here means the canvas hover tests never run while the button is hovered.
            return;
        }

        // 2. Canvas Tooltip Hovering
        DraftingTableBlockEntity be = this.f_97732_.getBlockEntity();
        if (be == null) return;

        int canvasX = x + 84;
        int canvasY = y + 18;
        int canvasW = 138;
        int canvasH = 114;

        // Hover details apply only inside the canvas, using the same half-open bounds as the
        // parchment fill.
        if (mouseX >= canvasX && mouseX < canvasX + canvasW && mouseY >= canvasY && mouseY < canvasY + canvasH) {
            List<TriangulationHelper.Station> stations = be.getStationsForSelectedOre();
            if (stations.isEmpty()) return;

            TriangulationHelper.Result res = be.getTriangulationResult();

            // Recalculate bounding coordinates exactly like renderDraftingCanvas
            double minX = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE;
            double maxZ = -Double.MAX_VALUE;

            for (TriangulationHelper.Station s : stations) {
                minX = Math.min(minX, s.x() - s.radius());
                maxX = Math.max(maxX, s.x() + s.radius());
                minZ = Math.min(minZ, s.z() - s.radius());
                maxZ = Math.max(maxZ, s.z() + s.radius());
            }

            // The resolved point or the two candidates widen the bounds in the same priority order
            // as in renderDraftingCanvas.
            if (res.resolved() && res.singleSolution() != null) {
                minX = Math.min(minX, res.singleSolution().x());
                maxX = Math.max(maxX, res.singleSolution().x());
                minZ = Math.min(minZ, res.singleSolution().z());
                maxZ = Math.max(maxZ, res.singleSolution().z());
            } else if (res.candidateA() != null && res.candidateB() != null) {
                minX = Math.min(minX, Math.min(res.candidateA().x(), res.candidateB().x()));
                maxX = Math.max(maxX, Math.max(res.candidateA().x(), res.candidateB().x()));
                minZ = Math.min(minZ, Math.min(res.candidateA().z(), res.candidateB().z()));
                maxZ = Math.max(maxZ, Math.max(res.candidateA().z(), res.candidateB().z()));
            }

            double spanX = Math.max(2000, maxX - minX);
            double spanZ = Math.max(2000, maxZ - minZ);
            double centerX = (minX + maxX) / 2.0;
            double centerZ = (minZ + maxZ) / 2.0;
            // With the example spans of 2000 on both axes, this again yields 0.047 px per block.
            double scale = Math.min((canvasW - 20) / spanX, (canvasH - 20) / spanZ);

            int midCanvasX = canvasX + canvasW / 2;
            int midCanvasY = canvasY + canvasH / 2;

            // Hover Resolved Solution Target
            if (res.resolved() && res.singleSolution() != null) {
                int tx = midCanvasX + (int)Math.round((res.singleSolution().x() - centerX) * scale);
                int ty = midCanvasY + (int)Math.round((res.singleSolution().z() - centerZ) * scale);
                
                // Hover radius is 8 px around the projected point, measured as a straight-line
                // distance.
                if (Math.hypot(mouseX - tx, mouseY - ty) <= 8.0) {
                    // The %d conversions require integer x(), z() and errorMargin(). A floating
                    // value would make String.format throw.
                    graphics.m_280677_(this.f_96547_, List.of(
                        Component.m_237113_("§a§lRESOLVED TARGET RETICLE"),
                        Component.m_237113_(String.format("§fCoordinates: §e[X: %d, Z: %d]", res.singleSolution().x(), res.singleSolution().z())),
                        Component.m_237113_(String.format("§7Error Margin: §e±%dm", res.errorMargin())),
                        Component.m_237113_("§b✔ High confidence pinpoint (3 distant stations)")
                    ), Optional.empty(), mouseX, mouseY);
                    return;
                }
            }
            // Hover Candidate Solution Targets A and B
            if (res.candidateA() != null && res.candidateB() != null) {
                int ax = midCanvasX + (int)Math.round((res.candidateA().x() - centerX) * scale);
                int ay = midCanvasY + (int)Math.round((res.candidateA().z() - centerZ) * scale);
                // Candidate A is checked before B, so where their 8 px zones overlap, A's tooltip
                // wins.
                if (Math.hypot(mouseX - ax, mouseY - ay) <= 8.0) {
                    List<Component> tip = new ArrayList<>();
                    tip.add(Component.m_237113_("§6§lCANDIDATE SITE A"));
                    tip.add(Component.m_237113_(String.format("§fCoordinates: §e[X: %d, Z: %d]", res.candidateA().x(), res.candidateA().z())));
                    tip.add(Component.m_237113_(String.format("§7Estimated Margin: §e±%dm", res.errorMargin())));
                    
                    // The low-intensity hint is chosen by a case-insensitive substring match on
                    // statusMessage. The spacing hint appears only when that match fails and there
                    // are at least three stations, so with two stations neither hint is shown.
                    if (res.statusMessage() != null && res.statusMessage().toLowerCase().contains("low ore intensity")) {
                        tip.add(Component.m_237113_("§c• Low ore intensity in samples (<3.0%)."));
                        tip.add(Component.m_237113_("§8Sample soil closer to deposit (≥3.0%) to resolve."));
                    } else if (stations.size() >= 3) {
                        tip.add(Component.m_237113_("§c• Stations are too close together or collinear."));
                        tip.add(Component.m_237113_("§8Take samples further apart to isolate exact position."));
                    }
                    graphics.m_280677_(this.f_96547_, tip, Optional.empty(), mouseX, mouseY);
                    return;
                }
                int bx = midCanvasX + (int)Math.round((res.candidateB().x() - centerX) * scale);
                int by = midCanvasY + (int)Math.round((res.candidateB().z() - centerZ) * scale);
                // Same layout as candidate A's tooltip, with the B coordinates.
                if (Math.hypot(mouseX - bx, mouseY - by) <= 8.0) {
                    List<Component> tip = new ArrayList<>();
                    tip.add(Component.m_237113_("§6§lCANDIDATE SITE B"));
                    tip.add(Component.m_237113_(String.format("§fCoordinates: §e[X: %d, Z: %d]", res.candidateB().x(), res.candidateB().z())));
                    tip.add(Component.m_237113_(String.format("§7Estimated Margin: §e±%dm", res.errorMargin())));
                    
                    // Same hint selection as for candidate A.
                    if (res.statusMessage() != null && res.statusMessage().toLowerCase().contains("low ore intensity")) {
                        tip.add(Component.m_237113_("§c• Low ore intensity in samples (<3.0%)."));
                        tip.add(Component.m_237113_("§8Sample soil closer to deposit (≥3.0%) to resolve."));
                    } else if (stations.size() >= 3) {
                        tip.add(Component.m_237113_("§c• Stations are too close together or collinear."));
                        tip.add(Component.m_237113_("§8Take samples further apart to isolate exact position."));
                    }
                    graphics.m_280677_(this.f_96547_, tip, Optional.empty(), mouseX, mouseY);
                    return;
                }
            }

            // Hover Station Reports
            for (int i = 0; i < stations.size(); i++) {
                TriangulationHelper.Station s = stations.get(i);
                int sx = midCanvasX + (int)Math.round((s.x() - centerX) * scale);
                int sy = midCanvasY + (int)Math.round((s.z() - centerZ) * scale);

                // percentage() is formatted with two decimals and followed by a literal percent
                // sign. radius() and errorMargin() are rounded to whole metres.
                if (Math.hypot(mouseX - sx, mouseY - sy) <= 6.0) {
                    graphics.m_280677_(this.f_96547_, List.of(
                        Component.m_237113_(String.format("§e§lSURVEY STATION %d", i + 1)),
                        Component.m_237113_(String.format("§7Core Location: §f[X: %d, Z: %d]", s.x(), s.z())),
                        Component.m_237113_(String.format("§7Measured Ratio: §a%.2f%%", s.percentage())),
                        Component.m_237113_(String.format("§7Estimated Distance: §6%.0fm §8(±%.0fm)", s.radius(), s.errorMargin()))
                    ), Optional.empty(), mouseX, mouseY);
                    return;
                }
            }
        }
    }

    /**
     * Sets the shader alpha to 0.28 with blending on, draws the full 16 px texture, then restores
     * full alpha and disables blending so later fills and text draw opaque.
     */
    private void drawSlotGhostIcon(GuiGraphics graphics, ResourceLocation texture, int iconX, int iconY) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 0.28f); // Ghost icon alpha
        graphics.m_280163_(texture, iconX, iconY, 0, 0, 16, 16, 16, 16);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f); // Reset shader tint
        RenderSystem.disableBlend();   // Reset blending
    }

    /**
     * Returns the text unchanged when m_131154_ of its style is already true. Otherwise it returns
     * m_6881_ of the text with m_131136_(true) applied to its style.
     */
    private static Component ensureBold(Component text) {
        if (text.m_7383_().m_131154_()) {
            return text;
        }
        return text.m_6881_().m_130938_(style -> style.m_131136_(true));
    }

    /**
     * Push, translate, scale, draw at the origin, pop. The pop restores the pose so the scale and
     * offset do not affect anything drawn afterwards.
     */
    private void drawSmallString(GuiGraphics graphics, Component text, float x, float y, int color, boolean dropShadow, float scale) {
        text = ensureBold(text);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0f);
        graphics.m_280168_().m_85841_(scale, scale, 1.0f);
        // Because the text is drawn at (0, 0) after the translate, the fractional x and y
        // positions survive; this is what the 3.5f offsets elsewhere rely on.
        graphics.m_280614_(this.f_96547_, text, 0, 0, color, dropShadow);
        graphics.m_280168_().m_85849_();
    }

    private void drawSmallCenteredString(GuiGraphics graphics, Component text, float centerX, float y, int color, float scale) {
        // The text is styled before measuring, so the measured width is that of the same styled
        // text that gets drawn.
        text = ensureBold(text);
        int textWidth = this.f_96547_.m_92852_(text);
        // The width shrinks by the scale. A 40 px text at 0.7 spans 28 px, so it starts 14 px left
        // of centerX.
        float x = centerX - (textWidth * scale) / 2.0f;
        drawSmallString(graphics, text, x, y, color, false, scale);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Calls m_280273_ first, then the super render, then m_280072_ last, so this screen's
        // tooltips draw over everything the earlier calls draw.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}

// Stand-in for Minecraft's AbstractContainerScreen (not the real game): a menu's screen, centred, drawing its background, slot items and labels.
package net.minecraft.client.gui.screens.inventory;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_;
    protected int f_97729_;
    protected int f_97730_;
    protected int f_97731_;
    protected final T f_97732_;
    protected final Component playerInventoryTitle;
    protected int leftPos;
    protected int topPos;
    @Nullable
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.playerInventoryTitle = Component.m_237115_("container.inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void init() {
        leftPos = (f_96543_ - f_97726_) / 2;
        topPos = (f_96544_ - f_97727_) / 2;
    }

    /** Background, then (offset to the panel) each slot's item with the hovered slot highlighted, then the labels. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        hoveredSlot = null;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(leftPos, topPos, 0.0F);
        for (Slot slot : f_97732_.f_38839_) {
            // Only the item is recorded; Minecraft also draws its count and durability bar.
            if (slot.m_6657_()) graphics.renderItem(slot.m_7993_(), slot.x, slot.y);
            if (mouseX >= leftPos + slot.x - 1 && mouseX < leftPos + slot.x + 17 && mouseY >= topPos + slot.y - 1 && mouseY < topPos + slot.y + 17) {
                hoveredSlot = slot;
                graphics.m_280509_(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, playerInventoryTitle, f_97730_, f_97731_, 0x404040, false);
    }

    /** The hovered slot's item tooltip. */
    protected void m_280072_(GuiGraphics graphics, int x, int y) {
        if (hoveredSlot != null && hoveredSlot.m_6657_()) {
            // Never advanced tooltips and no tooltip image; Minecraft uses the option and the
            // stack's image.
            graphics.m_280677_(f_96547_, hoveredSlot.m_7993_().getTooltipLines(f_96541_.player, () -> false), Optional.empty(), x, y);
        }
    }

    // No stack is carried on the cursor in the stand-in: a click on the panel is taken, one outside it is not.
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return mouseX >= leftPos && mouseX < leftPos + f_97726_ && mouseY >= topPos && mouseY < topPos + f_97727_;
    }
}

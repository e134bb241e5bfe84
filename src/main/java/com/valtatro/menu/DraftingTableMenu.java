/*
 * Backs the drafting table screen: five table slots (three soil analysis reports, one paper, one
 * survey) come first, then the player's 27 main-inventory slots and 9 hotbar slots. The buffer
 * constructor turns a block position into the table's block entity and passes it to the main
 * constructor. That constructor adds slots in a fixed order, and the shift-click ranges and button
 * handling depend on those indices. Buttons either draft a survey or choose an ore from the block
 * entity's available list, and neither acts without a block entity.
 */
package com.valtatro.menu;

import com.valtatro.block.entity.DraftingTableBlockEntity;
import com.valtatro.item.SoilAnalysisReportItem;
import com.valtatro.registry.ModBlocks;
import com.valtatro.registry.ModMenuTypes;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DraftingTableMenu extends AbstractContainerMenu {
    /**
     * These indices match the order in which the constructor adds slots. Player main-inventory
     * slots follow at 5–31 and hotbar slots at 32–40, which is what the literals 32 and 41 in the
     * shift-click method rely on.
     */
    public static final int REPORT_SLOT_1 = 0;
    public static final int REPORT_SLOT_2 = 1;
    public static final int REPORT_SLOT_3 = 2;
    public static final int PAPER_SLOT = 3;
    public static final int SURVEY_SLOT = 4;
    public static final int TOTAL_TABLE_SLOTS = 5;

    /**
     * Holds the block entity itself, or a detached five-slot container when none is given, so
     * every table slot always has a backing container.
     */
    private final Container container;
    private final ContainerLevelAccess access;
    private final DraftingTableBlockEntity blockEntity;

    public DraftingTableMenu(int windowId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(windowId, playerInventory, getBlockEntityFromBuf(playerInventory, extraData));
    }

    /**
     * Looks up the block entity at the position read from the buffer in the player's level.
     * Anything other than a drafting table is replaced by a new, unattached table entity at the
     * player's own position, so this never returns null.
     */
    private static DraftingTableBlockEntity getBlockEntityFromBuf(Inventory playerInventory, FriendlyByteBuf extraData) {
        BlockEntity be = playerInventory.f_35978_.m_9236_().m_7702_(extraData.m_130135_());
        if (be instanceof DraftingTableBlockEntity table) {
            return table;
        }
        return new DraftingTableBlockEntity(playerInventory.f_35978_.m_20183_(), ModBlocks.DRAFTING_TABLE.get().m_49966_());
    }

    public DraftingTableMenu(int windowId, Inventory playerInventory, DraftingTableBlockEntity blockEntity) {
        super(ModMenuTypes.DRAFTING_TABLE.get(), windowId);
        // A null block entity can only come from direct calls to this constructor, because the
        // buffer path always supplies one.
        this.container = blockEntity != null ? blockEntity : new SimpleContainer(TOTAL_TABLE_SLOTS);
        this.blockEntity = blockEntity;
        this.access = blockEntity != null
                ? ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_())
                : ContainerLevelAccess.f_39287_;
        m_38869_(this.container, TOTAL_TABLE_SLOTS);
        this.container.m_5856_(playerInventory.f_35978_);

        // Report slots sit in one column at x 16, 22 pixels apart.
        int[] reportY = new int[]{22, 44, 66};
        for (int i = 0; i < 3; i++) {
            // Each report slot holds one item and accepts only soil analysis reports for which
            // hasData is true.
            m_38897_(new Slot(this.container, REPORT_SLOT_1 + i, 16, reportY[i]) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return stack.m_41720_() instanceof SoilAnalysisReportItem
                            && SoilAnalysisReportItem.hasData(stack);
                }

                @Override
                public int m_6641_() {
                    return 1;
                }
            });
        }
        m_38897_(new Slot(this.container, PAPER_SLOT, 16, 108) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(Items.f_42516_);
            }
        });
        // This slot refuses every stack offered to it and holds at most one item.
        m_38897_(new Slot(this.container, SURVEY_SLOT, 56, 108) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });

        // Main-inventory rows map to player slots 9–35. For row 1, col 2 the player slot is 2 + 9
        // + 9 = 20, drawn at x 36 + 36 = 72 and y 142 + 18 = 160.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 36 + col * 18, 142 + row * 18));
            }
        }
        // The hotbar uses player slots 0–8 in a single row at y 200, below the three main rows.
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 36 + col * 18, 200));
        }
    }

    public DraftingTableBlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Every button is refused when no block entity is attached.
        if (blockEntity == null) {
            return false;
        }
        if (id == 0) {
            return blockEntity.draftSurvey(player);
        }
        // Button ids from 100 upward select an entry of the available ore list
        if (id >= 100) {
            // For example, id 102 gives index 2 and selects the third ore, but only if the list
            // has at least three entries. Ids 1 to 99 skip both branches and return false.
            int index = id - 100;
            List<String> ores = blockEntity.getAvailableOres();
            if (index >= 0 && index < ores.size()) {
                blockEntity.setSelectedOreId(ores.get(index));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(this.access, player, ModBlocks.DRAFTING_TABLE.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns the stack as it was before the move, or empty when nothing could be moved.
        ItemStack copy = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            copy = slotStack.m_41777_();
            if (index < TOTAL_TABLE_SLOTS) {
                // A stack from a table slot may go anywhere in slots 5–40, the player's inventory
                // and hotbar together.
                if (!m_38903_(slotStack, TOTAL_TABLE_SLOTS, 41, true)) {
                    return ItemStack.f_41583_;
                }
                slot.m_40234_(slotStack, copy);
            } else if (slotStack.m_41720_() instanceof SoilAnalysisReportItem) {
                // Reports from the player side target slots 0–2 only. Because the branches are
                // chained with else-if, a report that does not fit stays where it is rather than
                // moving between inventory and hotbar.
                if (!m_38903_(slotStack, REPORT_SLOT_1, PAPER_SLOT, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (slotStack.m_150930_(Items.f_42516_)) {
                // Paper targets only slot 3.
                if (!m_38903_(slotStack, PAPER_SLOT, SURVEY_SLOT, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (index >= TOTAL_TABLE_SLOTS && index < 32) {
                // Any other stack in the main inventory (5–31) goes to the hotbar (32–40), and the
                // next branch sends hotbar stacks back to the main inventory.
                if (!m_38903_(slotStack, 32, 41, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (index >= 32 && index < 41) {
                if (!m_38903_(slotStack, TOTAL_TABLE_SLOTS, 32, false)) {
                    return ItemStack.f_41583_;
                }
            }
            if (slotStack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            // Equal counts mean no items moved, so an empty stack is returned instead of the copy.
            if (slotStack.m_41613_() == copy.m_41613_()) {
                return ItemStack.f_41583_;
            }
            slot.m_142406_(player, slotStack);
        }
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        // The superclass runs first, then the container receives the same player it was given in
        // the constructor.
        super.m_6877_(player);
        this.container.m_5785_(player);
    }
}

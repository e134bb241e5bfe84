/*
 * Backs the mineral tester screen: six tester slots come first (a sample collector probe, three
 * spectrum tube channels, paper, and a report), then the player's 27 main-inventory slots and 9
 * hotbar slots. The buffer constructor resolves a block position to the tester's block entity and
 * hands it to the main constructor, which adds the slots in a fixed order. The shift-click ranges
 * 6–32 and 33–41 depend on that order. Button 0 asks the block entity to print a report, and every
 * other id does nothing.
 */
package com.valtatro.menu;

import com.valtatro.block.entity.MineralTesterBlockEntity;
import com.valtatro.item.SoilSampleCollectorItem;
import com.valtatro.item.SpectrumTubeItem;
import com.valtatro.registry.ModBlocks;
import com.valtatro.registry.ModMenuTypes;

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

public class MineralTesterMenu extends AbstractContainerMenu {
    /**
     * These indices follow the order in which the constructor adds slots, and player slots
     * continue from index 6.
     */
    public static final int PROBE_SLOT = 0;
    public static final int TUBE_CH1_SLOT = 1;
    public static final int TUBE_CH2_SLOT = 2;
    public static final int TUBE_CH3_SLOT = 3;
    public static final int PAPER_SLOT = 4;
    public static final int REPORT_SLOT = 5;
    public static final int TOTAL_TESTER_SLOTS = 6;

    /**
     * Holds the tester block entity, or a detached six-slot container when no block entity is
     * given.
     */
    private final Container container;
    private final ContainerLevelAccess access;
    private final MineralTesterBlockEntity blockEntity;

    public MineralTesterMenu(int windowId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(windowId, playerInventory, getBlockEntityFromBuf(playerInventory, extraData));
    }

    /**
     * Finds the block entity at the position read from the buffer. If it is not a mineral tester,
     * a new unattached tester is built at the player's position, so the result is never null.
     */
    private static MineralTesterBlockEntity getBlockEntityFromBuf(Inventory playerInventory, FriendlyByteBuf extraData) {
        BlockEntity be = playerInventory.f_35978_.m_9236_().m_7702_(extraData.m_130135_());
        if (be instanceof MineralTesterBlockEntity tester) {
            return tester;
        }
        return new MineralTesterBlockEntity(playerInventory.f_35978_.m_20183_(), ModBlocks.MINERAL_TESTER.get().m_49966_());
    }

    public MineralTesterMenu(int windowId, Inventory playerInventory, MineralTesterBlockEntity blockEntity) {
        super(ModMenuTypes.MINERAL_TESTER.get(), windowId);
        // Null only reaches this point through direct calls, because the buffer constructor always
        // provides a block entity.
        this.container = blockEntity != null ? blockEntity : new SimpleContainer(TOTAL_TESTER_SLOTS);
        this.blockEntity = blockEntity;
        this.access = blockEntity != null
                ? ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_())
                : ContainerLevelAccess.f_39287_;
        m_38869_(this.container, TOTAL_TESTER_SLOTS);
        this.container.m_5856_(playerInventory.f_35978_);

        // The probe slot holds exactly one soil sample collector.
        m_38897_(new Slot(this.container, PROBE_SLOT, 9, 16) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof SoilSampleCollectorItem;
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
        // The three tube channels sit at x 9, 19 pixels apart, just below the probe.
        int[] tubeY = new int[]{35, 54, 73};
        for (int i = 0; i < 3; i++) {
            final int channel = TUBE_CH1_SLOT + i;
            // Each channel holds a single spectrum tube.
            m_38897_(new Slot(this.container, channel, 9, tubeY[i]) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return stack.m_41720_() instanceof SpectrumTubeItem;
                }

                @Override
                public int m_6641_() {
                    return 1;
                }
            });
        }
        // Paper has its own slot on the right side, at x 181.
        m_38897_(new Slot(this.container, PAPER_SLOT, 181, 20) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(Items.f_42516_);
            }
        });
        // The report slot turns away every stack offered to it and holds at most one item.
        m_38897_(new Slot(this.container, REPORT_SLOT, 181, 66) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // For row 2, col 8 this gives player slot 8 + 18 + 9 = 35, drawn at x 24 + 144 =
                // 168 and y 98 + 36 = 134.
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 24 + col * 18, 98 + row * 18));
            }
        }
        // Hotbar slots 0–8 form one row at y 156.
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 24 + col * 18, 156));
        }
    }

    public MineralTesterBlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only id 0 does anything, and only with a block entity. Its result is whatever
        // printReport returns.
        if (id == 0 && blockEntity != null) {
            return blockEntity.printReport();
        }
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(this.access, player, ModBlocks.MINERAL_TESTER.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click moves the stack in the given menu slot and returns its prior contents, or
        // empty if nothing moved.
        ItemStack copy = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            copy = slotStack.m_41777_();
            if (index < TOTAL_TESTER_SLOTS) {
                // From any tester slot, the stack goes to the player's slots 6–41.
                if (!m_38903_(slotStack, TOTAL_TESTER_SLOTS, 42, true)) {
                    return ItemStack.f_41583_;
                }
                slot.m_40234_(slotStack, copy);
            } else if (slotStack.m_41720_() instanceof SoilSampleCollectorItem) {
                // Sample collectors are routed to the probe slot, index 0, alone.
                if (!m_38903_(slotStack, PROBE_SLOT, TUBE_CH1_SLOT, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (slotStack.m_41720_() instanceof SpectrumTubeItem) {
                // Spectrum tubes fill the channels at indices 1–3.
                if (!m_38903_(slotStack, TUBE_CH1_SLOT, PAPER_SLOT, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (slotStack.m_150930_(Items.f_42516_)) {
                // Paper may only enter index 4, never the report slot.
                if (!m_38903_(slotStack, PAPER_SLOT, REPORT_SLOT, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (index >= TOTAL_TESTER_SLOTS && index < 33) {
                // Other stacks in the main inventory (6–32) move to the hotbar (33–41), and the
                // following branch sends hotbar stacks the other way.
                if (!m_38903_(slotStack, 33, 42, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (index >= 33 && index < 42) {
                if (!m_38903_(slotStack, TOTAL_TESTER_SLOTS, 33, false)) {
                    return ItemStack.f_41583_;
                }
            }
            if (slotStack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            // An unchanged count means nothing moved, so empty is returned.
            if (slotStack.m_41613_() == copy.m_41613_()) {
                return ItemStack.f_41583_;
            }
            slot.m_142406_(player, slotStack);
        }
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        // The container gets the same player it was given in the constructor, after the superclass
        // has finished.
        super.m_6877_(player);
        this.container.m_5785_(player);
    }
}

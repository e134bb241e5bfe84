// Stand-in for Minecraft's AnvilMenu (not the real game): the anvil's two inputs and rename, with the result that AnvilUpdateEvent gives.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;

import org.jetbrains.annotations.Nullable;

public class AnvilMenu {
    private final ItemStack left;
    private final ItemStack right;
    @Nullable
    private final String itemName;
    private ItemStack result = ItemStack.f_41583_;
    private int cost;
    private int repairItemCountCost;

    public AnvilMenu(ItemStack left, ItemStack right, @Nullable String itemName) {
        this.left = left;
        this.right = right;
        this.itemName = itemName;
    }

    /** Forge's hook first: a listener's output, cost and material cost; the game's own repair and enchanting rules are left out (no result). */
    public void createResult() {
        result = ItemStack.f_41583_;
        cost = 0;
        repairItemCountCost = 0;
        if (left.m_41619_()) return;
        // Posted even when the right input is empty; Forge posts it only with a right item.
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, itemName, repairCost(left) + repairCost(right));
        if (MinecraftForge.EVENT_BUS.post(event) || event.getOutput().m_41619_()) return;
        result = event.getOutput();
        cost = (int) event.getCost();
        repairItemCountCost = event.getMaterialCost();
    }

    private static int repairCost(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_("RepairCost") : 0;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getCost() {
        return cost;
    }

    public int getMaterialCost() {
        return repairItemCountCost;
    }
}

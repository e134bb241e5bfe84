// Stand-in for Minecraft's MerchantOffer (not the real game): one villager trade (price and result; uses, xp and price multiplier are not kept).
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack cost;
    private final ItemStack result;

    public MerchantOffer(ItemStack cost, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.cost = cost;
        this.result = result;
    }

    public ItemStack getCost() {
        return cost;
    }

    public ItemStack getResult() {
        return result;
    }
}

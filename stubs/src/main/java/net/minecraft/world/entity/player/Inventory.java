// Stand-in for Minecraft's Inventory (not the real game): a player's 36 main slots and off-hand slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final int MAIN_SIZE = 36;

    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(MAIN_SIZE, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public final Player f_35978_;
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private NonNullList<ItemStack> listOf(int slot) {
        return slot < MAIN_SIZE ? f_35974_ : f_35976_;
    }

    private int indexOf(int slot) {
        return slot < MAIN_SIZE ? slot : slot - MAIN_SIZE;
    }

    @Override
    public int m_6643_() {
        // Gives 37 here, with the off-hand at slot 36, unlike Minecraft, where four armour slots
        // follow the main ones and the off-hand is slot 40.
        return f_35974_.size() + f_35976_.size();
    }

    @Override
    public boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) {
            if (!m_8020_(i).m_41619_()) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < m_6643_() ? listOf(slot).get(indexOf(slot)) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        if (slot < 0 || slot >= m_6643_()) return ItemStack.f_41583_;
        return ContainerHelper.m_18969_(listOf(slot), indexOf(slot), amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        if (slot < 0 || slot >= m_6643_()) return ItemStack.f_41583_;
        return ContainerHelper.m_18966_(listOf(slot), indexOf(slot));
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < m_6643_()) {
            listOf(slot).set(indexOf(slot), stack);
        }
    }

    @Override
    public void m_6596_() {
    }

    /**
     * There is no removed check here, while Minecraft's stillValid is false once the owning player
     * is removed.
     */
    @Override
    public boolean m_6542_(Player player) {
        return player.distanceToSqr(f_35978_.m_20185_(), f_35978_.getY(), f_35978_.m_20189_()) <= 64.0;
    }

    @Override
    public void m_6211_() {
        f_35974_.clear();
        f_35976_.clear();
    }
}

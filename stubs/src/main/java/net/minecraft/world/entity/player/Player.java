// Stand-in for Minecraft's Player (not the real game): a named living entity with an inventory, chat messages and an open menu.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final List<Component> messages = new ArrayList<>();
    /** The menu the player has open (a block's screen), null when none is. */
    @Nullable
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public String name() {
        return name;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.f_35974_.get(inventory.selected) : inventory.f_35976_.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.f_35974_.set(inventory.selected, stack);
        } else {
            inventory.f_35976_.set(0, stack);
        }
    }

    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** Closes the open menu, which is told (removed). */
    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.m_6877_(this);
            // Null here; the game goes back to the player's own inventory menu, which is never
            // null.
            containerMenu = null;
        }
    }

    public List<Component> messages() {
        return messages;
    }
}

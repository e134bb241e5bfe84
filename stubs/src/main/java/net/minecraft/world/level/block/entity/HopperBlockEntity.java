// Stand-in for Minecraft's HopperBlockEntity (not the real game): the item moves a hopper makes through a container's faces.
package net.minecraft.world.level.block.entity;

import java.util.Objects;
import java.util.stream.IntStream;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class HopperBlockEntity {
    private static int[] slots(Container container, @Nullable Direction face) {
        return container instanceof WorldlyContainer worldly && face != null ? worldly.m_7071_(face) : IntStream.range(0, container.m_6643_()).toArray();
    }

    /** Pushes the stack into the destination through a face (the slots of that face that accept it); returns what is left. */
    public static ItemStack addItem(@Nullable Container source, Container destination, ItemStack stack, @Nullable Direction face) {
        // No transfer cooldown is set on a receiving hopper here, unlike Minecraft.
        for (int slot : slots(destination, face)) {
            if (stack.m_41619_()) break;
            if (!destination.m_7013_(slot, stack) || destination instanceof WorldlyContainer worldly && !worldly.m_7155_(slot, stack, face)) continue;
            ItemStack present = destination.m_8020_(slot);
            if (present.m_41619_()) {
                // Minecraft calls setChanged after this move too. Here only a merge does.
                destination.m_6836_(slot, stack);
                stack = ItemStack.f_41583_;
            } else if (present.m_41720_() == stack.m_41720_() && Objects.equals(present.m_41783_(), stack.m_41783_())) {
                int moved = Math.min(stack.m_41613_(), Math.min(present.getMaxStackSize(), destination.m_6893_()) - present.m_41613_());
                if (moved > 0) {
                    stack.m_41774_(moved);
                    present.m_41764_(present.m_41613_() + moved);
                    destination.m_6596_();
                }
            }
        }
        return stack;
    }

    /** Pulls one item out of the source through a face (a hopper below pulls through DOWN): the first slot that lets it go. */
    public static ItemStack takeItem(Container source, Direction face) {
        for (int slot : slots(source, face)) {
            ItemStack stack = source.m_8020_(slot);
            if (!stack.m_41619_() && (!(source instanceof WorldlyContainer worldly) || worldly.m_7157_(slot, stack, face))) {
                return source.m_7407_(slot, 1);
            }
        }
        return ItemStack.f_41583_;
    }
}

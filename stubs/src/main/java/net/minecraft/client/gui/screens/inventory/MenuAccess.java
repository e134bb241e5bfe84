// Stand-in for Minecraft's MenuAccess (not the real game): a screen showing a menu (type only).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Declares no getMenu, which Minecraft's MenuAccess requires.
 */
public interface MenuAccess<T extends AbstractContainerMenu> {
}

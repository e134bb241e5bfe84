// Stand-in for Minecraft's TooltipComponent (not the real game): extra tooltip content (type only).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}

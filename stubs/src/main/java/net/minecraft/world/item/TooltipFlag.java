// Stand-in for Minecraft's TooltipFlag (not the real game): whether advanced tooltips are shown.
package net.minecraft.world.item;

@FunctionalInterface
public interface TooltipFlag {
    boolean isAdvanced();
}

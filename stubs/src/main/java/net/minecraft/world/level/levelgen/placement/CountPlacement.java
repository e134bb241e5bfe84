// Stand-in for Minecraft's CountPlacement (not the real game): how many times a feature is tried per chunk.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.util.valueproviders.IntProvider;

public class CountPlacement extends PlacementModifier {
    private final IntProvider count;

    public CountPlacement(IntProvider count) {
        this.count = count;
    }
}

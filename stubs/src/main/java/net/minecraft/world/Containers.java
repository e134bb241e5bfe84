// Stand-in for Minecraft's Containers (not the real game): drops a container's contents into the world.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Containers {
    public static void m_19002_(Level level, BlockPos pos, Container container) {
        throw new UnsupportedOperationException();
    }
}

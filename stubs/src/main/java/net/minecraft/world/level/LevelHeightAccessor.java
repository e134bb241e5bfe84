// Stand-in for Minecraft's LevelHeightAccessor (not the real game): the build height range of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** Lowest buildable y. */
    int m_141937_();

    /** Build height top, exclusive. */
    int m_151558_();
}

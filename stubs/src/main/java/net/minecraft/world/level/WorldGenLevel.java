// Stand-in for Minecraft's WorldGenLevel (not the real game): the level as seen by world generation features.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();
}

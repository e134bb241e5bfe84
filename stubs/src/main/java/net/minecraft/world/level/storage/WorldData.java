// Stand-in for Minecraft's WorldData (not the real game): the saved settings of a world.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldOptions;

public interface WorldData {
    WorldOptions m_246337_();
}

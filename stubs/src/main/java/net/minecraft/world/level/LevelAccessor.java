// Stand-in for Minecraft's LevelAccessor (not the real game): a level that can be read and written.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader, LevelWriter {
}

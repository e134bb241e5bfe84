// Stand-in for Minecraft's StructureManager (not the real game): the structures of a level (named in signatures only).
package net.minecraft.world.level;

public class StructureManager {
}

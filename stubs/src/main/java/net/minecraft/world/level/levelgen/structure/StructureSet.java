// Stand-in for Minecraft's StructureSet (not the real game): structures placed together (named in signatures only).
package net.minecraft.world.level.levelgen.structure;

public record StructureSet() {
    public record StructureSelectionEntry() {
    }
}

// Stand-in for Minecraft's StructureTemplateManager (not the real game): structure templates (named in signatures only).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}

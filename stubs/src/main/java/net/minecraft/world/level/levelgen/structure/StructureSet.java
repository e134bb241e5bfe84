// Stand-in for Minecraft's StructureSet (not the real game): a structure placed by a seeded spacing rule (vanilla's random spread).
package net.minecraft.world.level.levelgen.structure;

import java.util.Random;

import net.minecraft.world.level.ChunkPos;

public record StructureSet(StructureSelectionEntry entry, int spacing, int separation, int salt) {
    /** The stand-in's one set: a village-like marker, spread as vanilla's villages (spacing 34, separation 8). */
    public static final StructureSet VILLAGES = new StructureSet(new StructureSelectionEntry("village"), 34, 8, 10387312);

    /** Whether the chunk is the one of its spacing x spacing region that the seed picks. */
    public boolean isStructureChunk(long seed, ChunkPos pos) {
        int regionX = Math.floorDiv(pos.x(), spacing);
        int regionZ = Math.floorDiv(pos.z(), spacing);
        Random random = new Random(regionX * 341873128712L + regionZ * 132897987541L + seed + salt);
        return pos.x() == regionX * spacing + random.nextInt(spacing - separation)
                && pos.z() == regionZ * spacing + random.nextInt(spacing - separation);
    }

    public record StructureSelectionEntry(String name) {
    }
}

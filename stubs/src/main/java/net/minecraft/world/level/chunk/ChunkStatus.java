// Stand-in for Minecraft's ChunkStatus (not the real game): how far a chunk has been generated.
package net.minecraft.world.level.chunk;

/**
 * Only four statuses here; Minecraft's has more between these, such as STRUCTURE_STARTS and
 * SURFACE.
 */
public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    /** Terrain filled: bedrock, stone, soil, water. */
    public static final ChunkStatus NOISE = new ChunkStatus("noise", 1);
    /** Features of its biomes being placed. */
    public static final ChunkStatus FEATURES = new ChunkStatus("features", 2);
    public static final ChunkStatus f_62326_ = new ChunkStatus("full", 3);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return index >= other.index;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Minecraft's VoxelShape (not the real game): a block shape as a union of boxes (block units, 0..1).
package net.minecraft.world.phys.shapes;

import java.util.List;

public class VoxelShape {
    private final List<double[]> boxes;

    /** Boxes as {minX, minY, minZ, maxX, maxY, maxZ}. */
    public VoxelShape(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<double[]> boxes() {
        return boxes;
    }
}

// Stand-in for Minecraft's Heightmap (not the real game): kinds of column heights, computed from the blocks.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    /**
     * Lacks Minecraft's OCEAN_FLOOR and MOTION_BLOCKING_NO_LEAVES.
     */
    public enum Types {
        WORLD_SURFACE_WG(state -> !state.m_60795_()),
        WORLD_SURFACE(state -> !state.m_60795_()),
        OCEAN_FLOOR_WG(state -> state.m_280296_()),
        MOTION_BLOCKING(state -> state.m_280296_() || !state.m_60819_().m_76178_());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        /** Which blocks count for this heightmap. */
        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }
}

// Stand-in for Minecraft's FluidState (not the real game): the fluid in a block (none, water or lava).
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty");
    public static final FluidState WATER = new FluidState("water");
    public static final FluidState LAVA = new FluidState("lava");

    private final String fluid;

    public FluidState(String fluid) {
        this.fluid = fluid;
    }

    public boolean m_76178_() {
        return fluid.equals("empty");
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + "}";
    }
}

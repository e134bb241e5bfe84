// Stand-in for Minecraft's MapColor (not the real game): the colour of a block on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);

    private final int id;
    private final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }

    @Override
    public String toString() {
        return "MapColor{" + id + ", #" + Integer.toHexString(col) + "}";
    }
}

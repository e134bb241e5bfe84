// Stand-in for Minecraft's MapDecoration (not the real game): the marker types drawn on maps.
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
    /**
     * Minecraft's enum has more types after MONUMENT.
     */
    public enum Type {
        PLAYER,
        FRAME,
        RED_MARKER,
        BLUE_MARKER,
        TARGET_X,
        TARGET_POINT,
        PLAYER_OFF_MAP,
        PLAYER_OFF_LIMITS,
        MANSION,
        MONUMENT
    }
}

// Stand-in for Minecraft's FogType (not the real game): what the camera is in, for fog.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}

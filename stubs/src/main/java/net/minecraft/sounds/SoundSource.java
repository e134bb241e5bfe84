// Stand-in for Minecraft's SoundSource (not the real game): the volume category of a sound.
package net.minecraft.sounds;

/**
 * Only two of the game's categories.
 */
public enum SoundSource {
    BLOCKS,
    PLAYERS
}

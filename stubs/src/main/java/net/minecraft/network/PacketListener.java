// Stand-in for Minecraft's PacketListener (not the real game): the side that handles packets.
package net.minecraft.network;

public interface PacketListener {
}

// Stand-in for Minecraft's Packet (not the real game): a message between server and client.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}

// Stand-in for Minecraft's MultiPlayerGameMode (not the real game): the client's actions, sent to the integrated server of the same process.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A menu button click, handled on the server thread for the player's open menu of that id. */
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer player = minecraft.player.serverPlayer();
        player.f_8924_.execute(() -> player.handleContainerButtonClick(containerId, buttonId));
    }
}

// Stand-in for Minecraft's LocalPlayer (not the real game): the client's player, which in single player follows the server's player.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Reads world, position and inventory straight from the server player; Minecraft's LocalPlayer
 * keeps its own client-side copies.
 */
public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.m_9236_(), serverPlayer.name());
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    @Override
    public Level m_9236_() {
        return serverPlayer.m_9236_();
    }

    @Override
    public double m_20185_() {
        return serverPlayer.m_20185_();
    }

    @Override
    public double getY() {
        return serverPlayer.getY();
    }

    @Override
    public double m_20189_() {
        return serverPlayer.m_20189_();
    }

    @Override
    public Inventory m_150109_() {
        return serverPlayer.m_150109_();
    }
}

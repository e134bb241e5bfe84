// Stand-in for Minecraft's ServerPlayer (not the real game): a player on the server with its advancements, game mode and menus.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private PlayerAdvancements advancements;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    public PlayerAdvancements m_8960_() {
        if (advancements == null) {
            advancements = new PlayerAdvancements(f_8924_.m_129889_());
        }
        return advancements;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** The id of the next menu opened (1 to 100, then round again). */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** A menu button clicked on the client, as the server handles its packet: only the open menu's, while it is still valid. */
    public boolean handleContainerButtonClick(int containerId, int buttonId) {
        // Spectators are not refused and changes are not broadcast after a click, unlike the game.
        if (containerMenu == null || containerMenu.f_38840_ != containerId || !containerMenu.m_6875_(this)) return false;
        return containerMenu.m_6366_(this, buttonId);
    }
}

// Stand-in for Minecraft's Minecraft (not the real game): the client, booted on the client side, joined to the integrated server's world.
package net.minecraft.client;

import java.nio.file.Path;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    @Nullable
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    @Nullable
    public MultiPlayerGameMode f_91072_;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Level level;
    @Nullable
    public Screen screen;
    /** The GUI-scaled window (854 x 480 at scale 2). */
    public final int width = 427;
    public final int height = 240;

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /** Starts the client in the game folder: the mods are loaded on the client side (client subscribers, client setup). */
    public static synchronized Minecraft start(Path gameDir) {
        if (instance == null) {
            FMLPaths.loadAbsolutePaths(gameDir);
            instance = new Minecraft();
            ModLoader.loadMods(Dist.CLIENT);
        }
        return instance;
    }

    /** Joins the world of the integrated server in this process as its player (single player). */
    public void joinWorld(ServerPlayer serverPlayer) {
        player = new LocalPlayer(serverPlayer);
        level = serverPlayer.m_9236_();
        f_91072_ = new MultiPlayerGameMode(this);
    }

    public void setScreen(@Nullable Screen screen) {
        // The old screen is not told it was removed, as Minecraft's setScreen does.
        this.screen = screen;
        if (screen != null) screen.init(this, width, height);
    }
}

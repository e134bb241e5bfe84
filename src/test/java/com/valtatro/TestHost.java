package com.valtatro;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The stand-in server as the tests use it: one game folder per test JVM (surefire forks one per class),
 * the mod booted once, a world of a fixed seed started on demand, and commands run as the server runs them.
 */
public final class TestHost {
    public static final long SEED = 12345L;
    /**
     * The process id in the path gives each forked JVM its own game folder, so parallel classes
     * never share files.
     */
    public static final Path GAME_DIR = Path.of("target", "test-run", Long.toString(ProcessHandle.current().pid())).toAbsolutePath();
    private static MinecraftServer server;
    private static ServerPlayer player;

    private TestHost() {
    }

    /** Boots the mod and builds the server (registries, seed), not yet started. */
    public static synchronized MinecraftServer boot() {
        // Later calls return the same server. The method is synchronized so two threads cannot
        // build two servers.
        if (server == null) {
            try {
                Files.createDirectories(GAME_DIR);
                Path properties = GAME_DIR.resolve("server.properties");
                // The seed file is only written when absent, so a restart reuses the existing
                // properties.
                if (!Files.exists(properties)) Files.writeString(properties, "level-seed=" + SEED + "\n");
                server = Main.createServer(GAME_DIR);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** The started server: data packs, ServerAboutToStartEvent, the overworld, commands and the logged-in operator. */
    public static synchronized MinecraftServer server() {
        boot();
        // Player stays null until the server has started, so it doubles as the started flag.
        if (player == null) {
            try {
                player = server.startServer(Main.resources(GAME_DIR));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    public static ServerPlayer player() {
        server();
        return player;
    }

    public static ServerLevel level() {
        return server().overworld();
    }

    /** Stops the server (world data saved, level unloaded) and forgets it, so that the next server() starts it again from disk. */
    public static synchronized void restart() {
        // The server must have been started first. Clearing both fields makes the next server()
        // build and start a new one from the saved world in GAME_DIR.
        server.stopServer();
        server = null;
        player = null;
    }

    /** Ticks the server until the condition holds (commands answer asynchronously on the server thread). */
    public static void tickUntil(BooleanSupplier condition, long timeoutMillis) {
        // Each loop runs one tick and then rechecks, so the condition is tested between ticks. The
        // deadline is wall-clock time, not a tick count.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // An AssertionError makes JUnit report a failed test rather than an error.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the server");
            server.tickServer();
            Thread.onSpinWait();
        }
    }

    /** Runs a command as a source of the given permission level without a player (as the console), waiting for {@code lines} answer lines. */
    public static List<String> command(String line, int permissionLevel, int lines) {
        server();
        List<String> out = new ArrayList<>();
        // The source sits at the player's position but has no entity, so commands that need a
        // player are refused.
        Vec3 at = new Vec3(player.m_20185_(), player.getY(), player.m_20189_());
        Main.runCommand(server, line, new CommandSourceStack(
                c -> out.add(ChatFormatting.stripFormatting(c.getString())), at, level(), permissionLevel, null));
        tickUntil(() -> out.size() >= lines, 60_000);
        return out;
    }

    /** Runs a command as the logged-in operator and waits for its answer lines (at least {@code lines} of them). */
    public static List<String> playerCommand(String line, int lines) {
        server();
        List<String> out = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(
                c -> out.add(ChatFormatting.stripFormatting(c.getString())), new Vec3(player.m_20185_(), player.getY(), player.m_20189_()),
                player.m_284548_(), 4, player);
        Main.runCommand(server, line, source);
        tickUntil(() -> out.size() >= lines, 60_000);
        return out;
    }
}

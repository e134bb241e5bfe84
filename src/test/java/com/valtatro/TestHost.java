package com.valtatro;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/** Boots the mod once per test JVM on the stand-in host, in target/test-run, as the server does. */
public final class TestHost {
    public static final Path GAME_DIR = Path.of("target", "test-run").toAbsolutePath();
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    private TestHost() {
    }

    public static synchronized void boot() {
        if (dispatcher != null) return;
        FMLPaths.loadAbsolutePaths(GAME_DIR);
        ModLoader.loadMods(Dist.DEDICATED_SERVER);
        dispatcher = Main.createCommands();
    }

    /** Runs a console command as a source of the given permission level and returns its plain feedback lines. */
    public static List<String> command(String line, int permissionLevel) {
        boot();
        List<String> out = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(
                c -> out.add(ChatFormatting.stripFormatting(c.getString())), new Vec3(0, 64, 0), null, permissionLevel, null);
        Main.runCommand(dispatcher, line, source);
        return out;
    }
}

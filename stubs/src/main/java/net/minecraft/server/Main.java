// Stand-in for Minecraft's dedicated server Main (not the real game): boots the mods, registers the commands and reads console commands until "stop".
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

public class Main {
    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : ".");
        Files.createDirectories(gameDir);
        FMLPaths.loadAbsolutePaths(gameDir);
        ModLoader.loadMods(Dist.DEDICATED_SERVER);
        CommandDispatcher<CommandSourceStack> dispatcher = createCommands();
        PrintStream out = System.out;
        CommandSourceStack source = new CommandSourceStack(
                message -> out.println(ChatFormatting.stripFormatting(message.getString())), new Vec3(0, 64, 0), null, 4, null);
        out.println("Done! Type commands without the slash, or \"stop\".");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            line = line.trim();
            if (line.startsWith("/")) line = line.substring(1);
            if (line.isEmpty()) continue;
            if (line.equals("stop")) break;
            runCommand(dispatcher, line, source);
        }
        out.println("Stopping server");
    }

    public static CommandDispatcher<CommandSourceStack> createCommands() {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        return dispatcher;
    }

    /** Runs one command line as the given source; a syntax error is reported to it as a failure. */
    public static void runCommand(CommandDispatcher<CommandSourceStack> dispatcher, String line, CommandSourceStack source) {
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_(e.getMessage()));
        }
    }
}

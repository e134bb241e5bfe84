// Stand-in for Minecraft's dedicated server Main (not the real game): the server in its working folder, ticking at 20 per second, with console lines as an operator's commands until "stop".
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.world.ForgeBiomeModifiers;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class Main {
    public static void main(String[] args) throws IOException, InterruptedException {
        // The game folder is the only argument; Minecraft's server takes named options such as
        // --universe instead.
        Path gameDir = Path.of(args.length > 0 ? args[0] : ".");
        PrintStream out = System.out;
        // No eula.txt is checked here, unlike Minecraft's server, which stops until the EULA is
        // accepted.
        MinecraftServer server = createServer(gameDir);
        server.setConsole(message -> out.println(ChatFormatting.stripFormatting(message.getString())));
        ServerPlayer player = server.startServer(resources(gameDir));
        out.println("Done! Seed " + server.m_129910_().m_246337_().m_245499_() + "; type commands without the slash, or \"stop\".");
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
                    String command = line.trim().startsWith("/") ? line.trim().substring(1) : line.trim();
                    // Console commands run as the player's source; Minecraft runs them as the
                    // server itself with full permission.
                    if (!command.isEmpty()) server.execute(() -> runCommand(server, command, server.createCommandSourceStack(player)));
                }
            } catch (IOException ignored) {
            }
        }, "Server console handler");
        console.start();
        ThreadPoolExecutor background = (ThreadPoolExecutor) Util.m_183991_();
        long stopAt = Long.MAX_VALUE;
        while (System.nanoTime() < stopAt) {
            long start = System.nanoTime();
            server.tickServer();
            boolean busy = background.getActiveCount() > 0 || !background.getQueue().isEmpty();
            // End of console input also stops this loop, 100 ms after background work idles;
            // Minecraft's server keeps running when its console input ends.
            if (!console.isAlive() && stopAt == Long.MAX_VALUE) stopAt = start + 100_000_000L;
            if (busy && stopAt != Long.MAX_VALUE) stopAt = start + 100_000_000L;
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
        server.stopServer();
        out.println("Stopping server");
        System.exit(0);
    }

    /** Boots the mods and builds the server of the game folder: its world's seed and its registries. */
    public static MinecraftServer createServer(Path gameDir) throws IOException {
        Files.createDirectories(gameDir);
        FMLPaths.loadAbsolutePaths(gameDir);
        ModLoader.loadMods(Dist.DEDICATED_SERVER);
        long seed = levelSeed(gameDir);
        MappedRegistry<Biome> biomes = Biomes.bootstrap();
        MappedRegistry<PlacedFeature> placedFeatures = new MappedRegistry<>(Registries.f_256988_);
        ResourceManager resources = resources(gameDir);
        RegistryDataLoader.load(resources, new MappedRegistry<>(Registries.CONFIGURED_FEATURE), placedFeatures, biomes);
        ForgeBiomeModifiers.apply(resources, placedFeatures, biomes);
        MappedRegistry<LevelStem> stems = new MappedRegistry<>(Registries.f_256862_);
        stems.register(LevelStem.f_63971_, new LevelStem(new ChunkGenerator(MultiNoiseBiomeSource.overworld(biomes))));
        RegistryAccess.Frozen access = RegistryAccess.of(Map.of(
                Registries.f_256952_, biomes, Registries.f_256988_, placedFeatures, Registries.f_256862_, stems));
        return new MinecraftServer(access, () -> new WorldOptions(seed), gameDir.resolve("world"));
    }

    /** The mod's resources (every class path folder with a pack.mcmeta), then world/datapacks/* in name order. */
    public static ResourceManager resources(Path gameDir) throws IOException {
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("pack.mcmeta"))) {
            if (!url.getProtocol().equals("file")) continue;
            try {
                roots.add(Path.of(url.toURI()).getParent());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        Path datapacks = gameDir.resolve("world").resolve("datapacks");
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> packs = Files.list(datapacks)) {
                packs.filter(Files::isDirectory).sorted().forEach(roots::add);
            }
        }
        return new MultiPackResourceManager(roots);
    }

    // The seed kept in world/level.dat; server.properties' level-seed (random when empty) is read when the world is created.
    private static long levelSeed(Path gameDir) throws IOException {
        Path file = gameDir.resolve("world").resolve("level.dat");
        // The seed is a top-level seed entry here; Minecraft keeps it under Data and
        // WorldGenSettings in level.dat.
        if (Files.exists(file)) return NbtIo.readCompressed(file).m_128454_("seed");
        long seed = readSeed(gameDir.resolve("server.properties"));
        CompoundTag data = new CompoundTag();
        data.m_128356_("seed", seed);
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(data, file);
        return seed;
    }

    private static long readSeed(Path file) throws IOException {
        Properties properties = new Properties();
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(in);
            }
        }
        String value = properties.getProperty("level-seed", "").trim();
        if (value.isEmpty()) return new Random().nextLong();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return value.hashCode();
        }
    }

    /** Runs one command line as the given source; a syntax error is reported to it as a failure. */
    public static void runCommand(MinecraftServer server, String line, CommandSourceStack source) {
        try {
            server.dispatcher().execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
    }
}

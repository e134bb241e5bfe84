// Stand-in for Forge's ModLoader (not the real Forge): finds the @Mod classes of the mod files on the class path and runs the loading phases.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    private static final String MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final List<MappedRegistry<?>> REGISTRY_ORDER = List.of(
            BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.FEATURE, BuiltInRegistries.BLOCK_ENTITY_TYPE,
            BuiltInRegistries.MENU, BuiltInRegistries.POINT_OF_INTEREST_TYPE, BuiltInRegistries.VILLAGER_PROFESSION,
            BuiltInRegistries.CREATIVE_MODE_TAB);

    private static final List<Object> MODS = new ArrayList<>();
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();

    /** Loads every mod once: construction, configs, registries, common setup (and client setup on the client). */
    public static synchronized void loadMods(Dist dist) {
        if (!MODS.isEmpty()) return;
        Object unused = Blocks.f_50016_;
        unused = Items.AIR;
        unused = Feature.ORE;
        for (MappedRegistry<?> registry : REGISTRY_ORDER) DeferredRegister.bindRegistry(registry.key(), registry);
        try {
            // Mods come only from the mods.toml files on this class path, while Forge also loads
            // the jars in the game's mods folder.
            var resources = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            for (URL url : Collections.list(resources)) loadModFile(url, dist);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        for (ModConfig config : ModLoadingContext.get().configs()) openConfig(config);
        // Only these eight registries get a RegisterEvent here, in this fixed order, while Forge
        // fires one for every registry.
        for (MappedRegistry<?> registry : REGISTRY_ORDER) {
            RegisterEvent event = new RegisterEvent(registry.key(), registry);
            for (IEventBus bus : MOD_BUSES) bus.post(event);
        }
        dispatchLifecycle(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) dispatchLifecycle(new FMLClientSetupEvent());
    }

    public static void dispatchLifecycle(ParallelDispatchEvent event) {
        // Each mod's bus gets the event in turn on the calling thread, while Forge dispatches
        // these events to mods in parallel on worker threads.
        for (IEventBus bus : MOD_BUSES) bus.post(event);
        event.runEnqueuedWork();
    }

    private static void openConfig(ModConfig config) {
        try {
            // Every config type, SERVER included, is loaded here from the config folder at
            // startup, while Forge loads SERVER configs per world, from its serverconfig folder,
            // when the server starts.
            Path dir = FMLPaths.CONFIGDIR.get();
            Files.createDirectories(dir);
            ((ForgeConfigSpec) config.getSpec()).load(CommentedFileConfig.builder(dir.resolve(config.getFileName())).preserveInsertionOrder().build());
        } catch (IOException e) {
            throw new IllegalStateException("Could not open config " + config.getFileName(), e);
        }
    }

    private static void loadModFile(URL modsToml, Dist dist) throws IOException, ReflectiveOperationException {
        List<String> modIds = new ArrayList<>();
        try (InputStream in = modsToml.openStream()) {
            Config toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<Config> mods = toml.get("mods");
            for (Config mod : mods) modIds.add(mod.get("modId"));
        }
        String url = modsToml.toString();
        String rootUrl = url.substring(0, url.length() - "META-INF/mods.toml".length());
        List<String> modClasses = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        scan(Path.of(URI.create(rootUrl)), modClasses, subscribers);
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (String name : modClasses) {
            Class<?> type = Class.forName(name, false, loader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null || !modIds.contains(mod.value())) continue;
            EventBus modBus = new EventBus();
            ModLoadingContext.get().setActive(mod.value(), new FMLJavaModLoadingContext(modBus));
            MOD_BUSES.add(modBus);
            MODS.add(type.getDeclaredConstructor().newInstance());
            for (String subscriberName : subscribers) {
                Class<?> subscriber = Class.forName(subscriberName, false, loader);
                Mod.EventBusSubscriber info = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
                if (info == null || !List.of(info.value()).contains(dist)) continue;
                if (!info.modid().isEmpty() && !info.modid().equals(mod.value())) continue;
                (info.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
            }
        }
    }

    private static void scan(Path root, List<String> modClasses, List<String> subscribers) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                // A raw byte search for the descriptor picks the candidate classes, and the
                // annotation checks in loadModFile confirm them; Forge reads annotations with a
                // class scanner.
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                String relative = root.relativize(file).toString().replace('\\', '/');
                String name = relative.substring(0, relative.length() - ".class".length()).replace('/', '.');
                if (bytes.contains(MOD_DESCRIPTOR)) modClasses.add(name);
                if (bytes.contains(SUBSCRIBER_DESCRIPTOR)) subscribers.add(name);
            }
        }
    }
}

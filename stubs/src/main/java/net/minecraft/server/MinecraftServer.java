// Stand-in for Minecraft's MinecraftServer (not the real game): registries, world data, levels and the server thread's task queue.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagManager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;

public class MinecraftServer implements Executor {
    private final RegistryAccess.Frozen registryAccess;
    private final WorldData worldData;
    private final Path worldDir;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private Consumer<Component> console = message -> {
    };

    /** The thread that creates the server is its server thread until runTasks is called from another one. */
    public MinecraftServer(RegistryAccess.Frozen registryAccess, WorldData worldData, Path worldDir) {
        this.registryAccess = registryAccess;
        this.worldData = worldData;
        this.worldDir = worldDir;
        this.serverThread = Thread.currentThread();
    }

    public RegistryAccess.Frozen m_206579_() {
        return registryAccess;
    }

    public WorldData m_129910_() {
        return worldData;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public Path worldDir() {
        return worldDir;
    }

    public synchronized void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    public synchronized ServerLevel overworld() {
        return levels.get(Level.f_46428_);
    }

    public synchronized Collection<ServerLevel> levels() {
        return new ArrayList<>(levels.values());
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** On the server thread runs the task at once; from any other thread queues it for runTasks. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Runs the queued tasks on the calling thread, which is the server thread from now on. */
    public void runTasks() {
        // Unlike the game, whose server thread is fixed at start, the caller becomes the server
        // thread.
        serverThread = Thread.currentThread();
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    /** Saves the data of every level (dirty saved data to data/<name>.dat). */
    public void saveAll() {
        for (ServerLevel level : levels()) {
            level.m_8895_().save();
        }
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** Where the server's own messages go (the console). */
    public void setConsole(Consumer<Component> console) {
        this.console = console;
    }

    /** A player's command source: at the player, permission 4 as an operator, feedback to its chat and the console. */
    public CommandSourceStack createCommandSourceStack(ServerPlayer player) {
        // The permission level is always 4 here; the game gives a player its own operator level.
        return new CommandSourceStack(message -> {
            player.m_5661_(message, false);
            console.accept(message);
        }, new Vec3(player.m_20185_(), player.getY(), player.m_20189_()), player.m_284548_(), 4, player);
    }

    /** Runs the reload listeners over the packs, as on start and /reload. */
    public void reloadResources(ResourceManager resources) {
        // AddReloadListenerEvent is posted on the first reload only; Forge posts it on every
        // reload.
        if (reloadListeners.isEmpty()) {
            reloadListeners.add(new TagManager(BuiltInRegistries.POINT_OF_INTEREST_TYPE));
            reloadListeners.add(advancements);
            AddReloadListenerEvent event = new AddReloadListenerEvent();
            MinecraftForge.EVENT_BUS.post(event);
            reloadListeners.addAll(event.getListeners());
        }
        for (PreparableReloadListener listener : reloadListeners) listener.reload(resources);
        loadTrades();
    }

    // Forge's VillagerTradingManager once the data is loaded: VillagerTradesEvent per profession, lists of levels 1-5 kept in VillagerTrades.
    private static void loadTrades() {
        for (VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION) {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            // The lists start empty, so only handlers add trades; Forge fills them with the
            // vanilla trades before posting.
            for (int level = 1; level <= 5; level++) trades.put(level, new ArrayList<>());
            MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
            VillagerTrades.TRADES.put(profession, trades);
        }
    }

    /** Server start: data packs, ServerAboutToStartEvent, the overworld and its load event, the chunks around spawn, commands, one operator logged in at spawn. */
    public ServerPlayer startServer(ResourceManager resources) {
        reloadResources(resources);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        ChunkGenerator generator = registryAccess.<LevelStem>m_6632_(net.minecraft.core.registries.Registries.f_256862_)
                .orElseThrow().m_6246_(LevelStem.f_63971_).f_63976_();
        ServerLevel overworld = new ServerLevel(this, Level.f_46428_, generator, worldData.m_246337_().m_245499_(), registryAccess, worldDir);
        addLevel(overworld);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        BlockPos spawn = overworld.spawnPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) overworld.m_6522_((spawn.m_123341_() >> 4) + dx, (spawn.m_123343_() >> 4) + dz, ChunkStatus.f_62326_, true);
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        ServerPlayer player = new ServerPlayer(this, overworld, "Player");
        player.setPos(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        player.m_8960_().setPlayer(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** One server tick: the queued tasks, then each player's tick (start and end phases). */
    public void tickServer() {
        // Only player tick events run here; the game also ticks every level.
        runTasks();
        for (ServerPlayer player : players) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.f_19797_++;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
    }

    /** Stop: saves the world data and unloads the levels. */
    public void stopServer() {
        runTasks();
        saveAll();
        for (ServerLevel level : levels()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        players.clear();
    }
}

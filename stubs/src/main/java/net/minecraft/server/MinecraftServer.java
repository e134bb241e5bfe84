// Stand-in for Minecraft's MinecraftServer (not the real game): registries, world data, levels and the server thread's task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer implements Executor {
    private final RegistryAccess.Frozen registryAccess;
    private final WorldData worldData;
    private final Path worldDir;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread;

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
}

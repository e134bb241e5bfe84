// Stand-in for Minecraft's Util (not the real game): the background worker pool.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {
    private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
    /**
     * A plain fixed thread pool, where Minecraft's background executor is a ForkJoinPool.
     */
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7)), runnable -> {
                Thread thread = new Thread(runnable, "Worker-Main-" + WORKER_COUNT.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            });

    public static ExecutorService m_183991_() {
        return BACKGROUND_EXECUTOR;
    }
}

// Stand-in for Forge's ParallelDispatchEvent (not the real Forge): a lifecycle event whose queued work runs on the main thread after it.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new CopyOnWriteArrayList<>();
    private final CompletableFuture<Void> done = new CompletableFuture<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        work.add(runnable);
        return done;
    }

    /** Runs the queued work, as FML does on the main thread once the event has been dispatched. */
    public void runEnqueuedWork() {
        for (Runnable runnable : work) runnable.run();
        done.complete(null);
    }
}

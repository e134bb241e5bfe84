// Stand-in for Mixin's CallbackInfo (not the real library): handed to an injected handler; cancel() makes the target return.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        // Throws IllegalStateException, whereas Mixin throws its own CancellationException for a
        // non-cancellable injection.
        if (!cancellable) throw new IllegalStateException("The injection into " + name + " is not cancellable");
        cancelled = true;
    }
}

// Stand-in for Minecraft's SimplePreparableReloadListener (not the real game): prepares data, then applies it.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    private static final ProfilerFiller INACTIVE = new ProfilerFiller() {
    };

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void m_5787_(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager resourceManager) {
        // Runs synchronously, whereas the game prepares off-thread and applies on its main thread.
        T prepared = prepare(resourceManager, INACTIVE);
        m_5787_(prepared, resourceManager, INACTIVE);
    }
}

// Stand-in for Minecraft's PreparableReloadListener (not the real game): something reloaded with the data packs.
package net.minecraft.server.packs.resources;

/**
 * Unlike the game, reload here runs synchronously and returns nothing.
 */
public interface PreparableReloadListener {
    // Runs the whole reload against the given resources.
    void reload(ResourceManager resourceManager);
}

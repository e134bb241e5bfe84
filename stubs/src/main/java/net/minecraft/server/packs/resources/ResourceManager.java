// Stand-in for Minecraft's ResourceManager (not the real game): the data files of the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    // Every data/<ns>/<directory>/**.json file, keyed ns:<directory>/<relative>.json, with its text.
    Map<ResourceLocation, String> listJson(String directory);
}

// Stand-in for Minecraft's SimpleJsonResourceReloadListener (not the real game): reads data/<ns>/<directory>/**.json.
package net.minecraft.server.packs.resources;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private static final String SUFFIX = ".json";

    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    // Keys are ns:<relative path> without the directory and without .json.
    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> result = new HashMap<>();
        String prefix = directory + "/";
        for (Map.Entry<ResourceLocation, String> entry : resourceManager.listJson(directory).entrySet()) {
            ResourceLocation file = entry.getKey();
            String path = file.m_135815_();
            if (!path.startsWith(prefix) || !path.endsWith(SUFFIX)) {
                continue;
            }
            ResourceLocation id;
            try {
                id = new ResourceLocation(file.m_135827_(), path.substring(prefix.length(), path.length() - SUFFIX.length()));
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse data file name {}", file, e);
                continue;
            }
            try {
                // Parses with JsonParser and never uses the gson field, while the game's listener
                // reads each file through that Gson.
                JsonElement json = JsonParser.parseString(entry.getValue());
                if (result.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IllegalArgumentException | com.google.gson.JsonParseException e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
            }
        }
        return result;
    }
}

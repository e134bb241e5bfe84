// Stand-in for Minecraft's ServerAdvancementManager (not the real game): the advancements of the data packs (data/<ns>/advancements), by id.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAdvancementManager.class);
    private Map<ResourceLocation, Advancement> advancements = Map.of();

    public ServerAdvancementManager() {
        super(new Gson(), "advancements");
    }

    // Parses every file; an advancement whose parent is missing is left out, as the game does.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, Advancement> parsed = new HashMap<>();
        files.forEach((id, json) -> {
            try {
                JsonObject obj = json.getAsJsonObject();
                JsonObject display = obj.has("display") ? obj.getAsJsonObject("display") : null;
                // Each criterion keeps only its name here. Its trigger and conditions are never
                // read, whereas the game parses each criterion's trigger and decides from it when
                // the criterion is met. Rewards and requirements are not read either.
                List<String> criteria = new ArrayList<>(obj.getAsJsonObject("criteria").keySet());
                if (criteria.isEmpty()) throw new IllegalArgumentException("Advancement criteria cannot be empty");
                parsed.put(id, new Advancement(id, obj.has("parent") ? new ResourceLocation(GsonHelper.m_13906_(obj, "parent")) : null, criteria,
                        display == null ? null : text(display.get("title")),
                        display == null ? "task" : GsonHelper.m_13851_(display, "frame", "task"),
                        display == null || !display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean()));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading custom advancement {}: {}", id, e.getMessage());
            }
        });
        Map<ResourceLocation, Advancement> loaded = new LinkedHashMap<>();
        for (boolean added = true; added; ) {
            added = false;
            for (Advancement advancement : new ArrayList<>(parsed.values())) {
                if (advancement.getParent() == null || loaded.containsKey(advancement.getParent())) {
                    loaded.put(advancement.getId(), advancement);
                    parsed.remove(advancement.getId());
                    added = true;
                }
            }
        }
        parsed.keySet().forEach(id -> LOGGER.error("Couldn't load advancement {}: its parent is missing", id));
        LOGGER.info("Loaded {} advancements", loaded.size());
        synchronized (this) {
            advancements = loaded;
        }
    }

    /**
     * Titles are read only as a plain string, a "translate" key or a "text" value. Arguments,
     * "extra" and style are dropped, unlike the game, which reads the full JSON text component.
     */
    @Nullable
    private static Component text(@Nullable JsonElement json) {
        if (json == null) return null;
        if (json.isJsonPrimitive()) return Component.m_237113_(json.getAsString());
        JsonObject obj = json.getAsJsonObject();
        return obj.has("translate") ? Component.m_237115_(GsonHelper.m_13906_(obj, "translate")) : Component.m_237113_(GsonHelper.m_13906_(obj, "text"));
    }

    @Nullable
    public synchronized Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}

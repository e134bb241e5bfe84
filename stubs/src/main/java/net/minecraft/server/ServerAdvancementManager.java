// Stand-in for Minecraft's ServerAdvancementManager (not the real game): the server's advancements by id.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public synchronized void add(Advancement advancement) {
        advancements.put(advancement.getId(), advancement);
    }

    @Nullable
    public synchronized Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    public synchronized Collection<Advancement> getAllAdvancements() {
        return new ArrayList<>(advancements.values());
    }
}

// Stand-in for Minecraft's Advancement (not the real game): an advancement id, its parent, criteria and display texts.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class Advancement {
    private final ResourceLocation id;
    @Nullable
    private final ResourceLocation parent;
    private final List<String> criteria;
    @Nullable
    private final Component title;
    @Nullable
    private final Component description;

    public Advancement(ResourceLocation id, @Nullable ResourceLocation parent, List<String> criteria,
                       @Nullable Component title, @Nullable Component description) {
        this.id = id;
        this.parent = parent;
        this.criteria = List.copyOf(criteria);
        this.title = title;
        this.description = description;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Nullable
    public ResourceLocation getParent() {
        return parent;
    }

    public List<String> getCriteria() {
        return criteria;
    }

    @Nullable
    public Component getTitle() {
        return title;
    }

    @Nullable
    public Component getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SimpleAdvancement{id=" + id + ", parent=" + parent + ", criteria=" + criteria + "}";
    }
}

// Stand-in for Minecraft's Advancement (not the real game): an advancement id, its parent, criteria and display title.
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
    private final String frame;
    private final boolean announceToChat;

    public Advancement(ResourceLocation id, @Nullable ResourceLocation parent, List<String> criteria,
                       @Nullable Component title, String frame, boolean announceToChat) {
        this.id = id;
        this.parent = parent;
        this.criteria = List.copyOf(criteria);
        this.title = title;
        this.frame = frame;
        this.announceToChat = announceToChat;
    }

    public ResourceLocation getId() {
        return id;
    }

    /**
     * Gives the parent's id; Minecraft's getParent returns the parent Advancement.
     */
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

    // task, goal or challenge: which chat message announces it.
    public String getFrame() {
        return frame;
    }

    public boolean announceToChat() {
        return title != null && announceToChat;
    }

    @Override
    public String toString() {
        // Prints only id, parent and criteria; Minecraft's also prints display, rewards and
        // requirements.
        return "SimpleAdvancement{id=" + id + ", parent=" + parent + ", criteria=" + criteria + "}";
    }
}

// Stand-in for Minecraft's AdvancementProgress (not the real game): which criteria of one advancement are completed.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    // Completes one criterion; false if it is unknown or already done.
    public boolean grant(String criterion) {
        if (!advancement.getCriteria().contains(criterion)) {
            return false;
        }
        return completed.add(criterion);
    }

    /**
     * Needs every criterion; Minecraft also allows any-of requirement groups.
     */
    public boolean m_8193_() {
        return !advancement.getCriteria().isEmpty() && completed.containsAll(advancement.getCriteria());
    }

    @Override
    public String toString() {
        return "AdvancementProgress{advancement=" + advancement.getId() + ", completed=" + completed + "}";
    }
}

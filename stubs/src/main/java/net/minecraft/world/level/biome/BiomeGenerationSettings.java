// Stand-in for Minecraft's BiomeGenerationSettings (not the real game): a biome's placed features, one set per generation step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    /** Number of generation steps (GenerationStep.Decoration): raw generation ... top layer modification. */
    public static final int STEPS = 11;

    private final List<HolderSet<PlacedFeature>> features = new ArrayList<>();

    /** Features per step; missing steps are empty. */
    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
        this.features.addAll(features);
        while (this.features.size() < STEPS) this.features.add(HolderSet.direct(List.of()));
    }

    public synchronized List<HolderSet<PlacedFeature>> m_47818_() {
        return Collections.unmodifiableList(new ArrayList<>(features));
    }

    /** Adds a placed feature at the end of a step (as a forge:add_features biome modifier does). */
    public synchronized void addFeature(int step, Holder<PlacedFeature> feature) {
        List<Holder<PlacedFeature>> stepFeatures = new ArrayList<>();
        features.get(step).forEach(stepFeatures::add);
        stepFeatures.add(feature);
        features.set(step, HolderSet.direct(stepFeatures));
    }
}

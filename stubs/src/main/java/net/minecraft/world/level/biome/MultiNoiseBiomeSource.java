// Stand-in for Minecraft's MultiNoiseBiomeSource (not the real game): the biome whose climate box is nearest to the sampled climate.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Either;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final Either<Climate.ParameterList<Holder<Biome>>, Holder<MultiNoiseBiomeSourceParameterList>> f_48435_;

    public MultiNoiseBiomeSource(Either<Climate.ParameterList<Holder<Biome>>, Holder<MultiNoiseBiomeSourceParameterList>> parameters) {
        this.f_48435_ = parameters;
    }

    /**
     * The overworld: oceans and beach by continentalness, rivers where weirdness is near 0 (not in the most eroded-away
     * mountains), inland snowy plains when cold, desert or badlands when hot, plains or forest by humidity; the overworld preset.
     */
    public static MultiNoiseBiomeSource overworld(Registry<Biome> biomes) {
        // The game's overworld preset is built from many more biome entries than these nine boxes,
        // so biome choice here only roughly follows the vanilla layout of oceans, beaches, rivers
        // and inland biomes.
        Climate.ParameterList<Holder<Biome>> list = new Climate.ParameterList<>();
        list.add(get(biomes, Biomes.RIVER), -1F, 1F, -1F, 1F, -0.11F, 1F, -0.375F, 1F, -0.05F, 0.05F);
        list.add(get(biomes, Biomes.DEEP_OCEAN), -1F, 1F, -1F, 1F, -1F, -0.455F, -1F, 1F, -1F, 1F);
        list.add(get(biomes, Biomes.OCEAN), -1F, 1F, -1F, 1F, -0.455F, -0.19F, -1F, 1F, -1F, 1F);
        list.add(get(biomes, Biomes.BEACH), -1F, 1F, -1F, 1F, -0.19F, -0.11F, -1F, 1F, -1F, 1F);
        list.add(get(biomes, Biomes.SNOWY_PLAINS), -1F, -0.45F, -1F, 1F, -0.11F, 1F, -1F, 1F, -1F, 1F);
        list.add(get(biomes, Biomes.f_48202_), -0.45F, 0.45F, -1F, 0.1F, -0.11F, 1F, -1F, 1F, -1F, 1F);
        list.add(get(biomes, Biomes.FOREST), -0.45F, 0.45F, 0.1F, 1F, -0.11F, 1F, -1F, 1F, -1F, 1F);
        list.add(get(biomes, Biomes.DESERT), 0.45F, 1F, -1F, 1F, -0.11F, 1F, -0.2225F, 1F, -1F, 1F);
        list.add(get(biomes, Biomes.BADLANDS), 0.45F, 1F, -1F, 1F, -0.11F, 1F, -1F, -0.2225F, -1F, 1F);
        return new MultiNoiseBiomeSource(Either.right(new Holder.Reference<>(MultiNoiseBiomeSourceParameterLists.OVERWORLD,
                new MultiNoiseBiomeSourceParameterList(list))));
    }

    private static Holder<Biome> get(Registry<Biome> biomes, ResourceKey<Biome> key) {
        return biomes.m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing biome " + key));
    }

    private Climate.ParameterList<Holder<Biome>> parameters() {
        return f_48435_.left().orElseGet(() -> f_48435_.right().orElseThrow().m_203334_().parameters());
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        return parameters().values().stream();
    }

    @Override
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return m_204269_(sampler.m_183445_(quartX, quartY, quartZ));
    }

    public Holder<Biome> m_204269_(Climate.TargetPoint target) {
        return parameters().findValue(target);
    }
}

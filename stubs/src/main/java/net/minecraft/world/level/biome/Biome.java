// Stand-in for Minecraft's Biome (not the real game): temperature, precipitation and generation settings.
package net.minecraft.world.level.biome;

/**
 * Unlike Minecraft's Biome, keeps no special effects, mob spawns or temperature modifier.
 */
public final class Biome {
    private final float temperature;
    private final boolean precipitation;
    private final BiomeGenerationSettings generationSettings;

    public Biome(float temperature, boolean precipitation, BiomeGenerationSettings generationSettings) {
        this.temperature = temperature;
        this.precipitation = precipitation;
        this.generationSettings = generationSettings;
    }

    public BiomeGenerationSettings m_47536_() {
        return generationSettings;
    }

    public boolean m_264473_() {
        return precipitation;
    }

    public float m_47554_() {
        return temperature;
    }
}

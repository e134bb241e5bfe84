// Stand-in for Minecraft's RandomSource (not the real game): a seeded random number source.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource m_216335_(long seed) {
        return new SeededRandomSource(seed);
    }

    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);
}

// Stand-in for Minecraft's ParticleTypes (not the real game): the vanilla particle types the mod spawns.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>() {
        @Override
        public String toString() {
            return "minecraft:block";
        }
    };
}

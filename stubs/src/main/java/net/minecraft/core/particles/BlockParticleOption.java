// Stand-in for Minecraft's BlockParticleOption (not the real game): a particle showing a block state.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    /**
     * Both arguments are dropped; Minecraft keeps the type and state.
     */
    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
    }
}

// Stand-in for Minecraft's DoublePlantBlock (not the real game): a two-block-tall plant.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class DoublePlantBlock extends BushBlock {
    public DoublePlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

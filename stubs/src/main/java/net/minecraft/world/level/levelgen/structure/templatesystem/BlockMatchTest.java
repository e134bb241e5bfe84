// Stand-in for Minecraft's BlockMatchTest (not the real game): matches one block.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockMatchTest extends RuleTest {
    private final Block block;

    public BlockMatchTest(Block block) {
        this.block = block;
    }

    @Override
    public boolean m_213865_(BlockState state, RandomSource random) {
        return state.m_60713_(block);
    }
}

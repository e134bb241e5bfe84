// Stand-in for Minecraft's OreConfiguration (not the real game): the ore states and vein size of an ore feature.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

public class OreConfiguration implements FeatureConfiguration {
    public final List<OreConfiguration.TargetBlockState> f_161005_;
    public final int f_67839_;

    /**
     * No air-exposure discard chance, unlike Minecraft's OreConfiguration.
     */
    public OreConfiguration(List<OreConfiguration.TargetBlockState> targetStates, int size) {
        this.f_161005_ = List.copyOf(targetStates);
        this.f_67839_ = size;
    }

    public static class TargetBlockState {
        public final RuleTest f_161032_;
        public final BlockState f_161033_;

        public TargetBlockState(RuleTest target, BlockState state) {
            this.f_161032_ = target;
            this.f_161033_ = state;
        }
    }
}

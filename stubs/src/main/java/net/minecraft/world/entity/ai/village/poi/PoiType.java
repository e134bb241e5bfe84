// Stand-in for Minecraft's PoiType (not the real game): the block states of a point of interest (job site).
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
    // The registered point of interest type that lists this block state (PoiTypes.forState).
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        for (Holder<PoiType> holder : BuiltInRegistries.POINT_OF_INTEREST_TYPE.holders()) {
            if (holder.m_203334_().matchingStates().contains(state)) return Optional.of(holder);
        }
        return Optional.empty();
    }
}

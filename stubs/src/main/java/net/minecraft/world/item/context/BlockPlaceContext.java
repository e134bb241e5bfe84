// Stand-in for Minecraft's BlockPlaceContext (not the real game): a block placement and the placer's facing.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.getHand(), context.m_43722_(), context.clickedPos(), context.getClickedFace());
        // Decided from the block state alone; Minecraft's replace check also takes this placement
        // context, so the held item counts.
        this.replaceClicked = context.m_43725_().m_8055_(context.clickedPos()).m_247087_();
    }

    /** The clicked block if it can be replaced, else the block beside the clicked face. */
    @Override
    public BlockPos m_8083_() {
        if (replaceClicked) return clickedPos();
        Direction face = getClickedFace();
        return clickedPos().offset(face.getStepX(), face.getStepY(), face.getStepZ());
    }

    /** The placer's horizontal facing (north without a player). */
    public Direction m_8125_() {
        return m_43723_() == null ? Direction.NORTH : m_43723_().getDirection();
    }
}

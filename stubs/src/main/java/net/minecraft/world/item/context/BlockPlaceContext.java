// Stand-in for Minecraft's BlockPlaceContext (not the real game): a block placement and the placer's facing.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class BlockPlaceContext extends UseOnContext {
    private Direction horizontalDirection = Direction.NORTH;

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockPos clickedPos, Direction clickedFace) {
        super(level, player, hand, itemStack, clickedPos, clickedFace);
    }

    public Direction m_8125_() {
        return horizontalDirection;
    }

    public void setHorizontalDirection(Direction direction) {
        this.horizontalDirection = direction;
    }
}

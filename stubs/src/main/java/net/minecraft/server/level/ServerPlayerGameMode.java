// Stand-in for Minecraft's ServerPlayerGameMode (not the real game): what a player's right-clicks and block breaking reach on the server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Unlike the game, no cooldown, game mode or spectator check gates either use here.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Right-click on a block: the block's use first (unless sneaking with an item in hand), then the item's useOn. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        boolean haveItem = !player.m_21120_(InteractionHand.MAIN_HAND).m_41619_() || !player.m_21120_(InteractionHand.OFF_HAND).m_41619_();
        if (!(player.m_6144_() && haveItem)) {
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME) return result;
        }
        if (stack.m_41619_()) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new UseOnContext(level, player, hand, stack, pos, hit.m_82434_()));
    }

    /** Right-click in the air: the item's use; its result stack goes into the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(level, player, hand);
        ItemStack out = result.getObject();
        player.setItemInHand(hand, out.m_41619_() ? ItemStack.f_41583_ : out);
        return result.getResult();
    }

    /** Breaking a block: air takes its place (the old block is told through onRemove). */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        if (level.m_8055_(pos).m_60795_()) return false;
        // Unlike the game, nothing drops and the held tool takes no damage; the block is only
        // replaced by air.
        return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
}

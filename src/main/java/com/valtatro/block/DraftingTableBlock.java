/*
 * Defines a block that owns a DraftingTableBlockEntity and keeps only a FACING value in its own
 * state. Placement copies the context direction into FACING, and the outline picks one of two
 * fixed voxel shapes from it. A right click on the server opens the block entity's screen for the
 * player. When the block is replaced by a different one, the entity's contents go to Containers
 * before the superclass removal runs.
 */
package com.valtatro.block;

import com.valtatro.block.entity.DraftingTableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class DraftingTableBlock extends BaseEntityBlock {
    /**
     * Shared with HorizontalDirectionalBlock rather than declared here; it is registered in the
     * state builder below and defaulted to NORTH in the constructor.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    // Simple bounding box shapes for the drafting table
    private static final VoxelShape SHAPE_NORTH_SOUTH = Shapes.m_83124_(
            Block.m_49796_(1, 0, 1, 15, 2, 15),   // Base
            Block.m_49796_(1.5, 2, 6, 14.5, 12, 9), // Legs pillar
            Block.m_49796_(0, 10, 0, 16, 16, 16)    // Drafting board plane top
    );

    /**
     * Same base and top as the north/south shape, with the pillar's x and z extents swapped (6 to
     * 9 across x, 1.5 to 14.5 along z) so the legs turn with the table; the top box spans the full
     * 16x16 cell from y 10 to 16 in both shapes.
     */
    private static final VoxelShape SHAPE_EAST_WEST = Shapes.m_83124_(
            Block.m_49796_(1, 0, 1, 15, 2, 15),   // Base
            Block.m_49796_(6, 2, 1.5, 9, 12, 14.5),  // Legs pillar
            Block.m_49796_(0, 10, 0, 16, 16, 16)    // Drafting board plane top
    );

    public DraftingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(FACING);
        // Only two shapes exist: NORTH and SOUTH share one, and every other facing value gets the
        // east/west shape, so a table facing WEST returns SHAPE_EAST_WEST.
        return (facing == Direction.NORTH || facing == Direction.SOUTH) ? SHAPE_NORTH_SOUTH : SHAPE_EAST_WEST;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING takes the context direction unchanged, unlike MineralTesterBlock, which passes it
        // through one more call first.
        return this.m_49966_().m_61124_(FACING, context.m_8125_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DraftingTableBlockEntity(pos, state);
    }

    // Activation via Right Click
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The screen is opened only on the server and only for a ServerPlayer; on the client the
        // branch is skipped and only the result below is returned.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof DraftingTableBlockEntity draftingTable) {
                NetworkHooks.openScreen(serverPlayer, draftingTable, pos);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    // Drop items when block is broken
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The drop, the neighbour call and the superclass call all sit inside this check on
        // newState's block, so when the check passes none of them run.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof DraftingTableBlockEntity draftingTable) {
                Containers.m_19002_(level, pos, draftingTable);
                level.m_46717_(pos, this);
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }
}

// Stand-in for Minecraft's BlockBehaviour (not the real game): block properties and overridable block behaviour.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.hasBlockEntity() && !state.m_60713_(newState.m_60734_())) {
            level.removeBlockEntity(pos);
        }
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public static class Properties {
        MapColor mapColor;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean canOcclude = true;
        boolean air;
        boolean replaceable;
        boolean solid = true;
        FluidState fluid;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties m_60918_(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        /** Air: replaceable, not solid. */
        public Properties air() {
            // The game's air() only marks the block as air; here it also makes it replaceable and
            // not solid.
            this.air = true;
            return replaceable();
        }

        /** Replaceable by placement (snow layers, fluids, air). */
        public Properties replaceable() {
            this.replaceable = true;
            // Clearing solid here differs from the game, whose replaceable() leaves solidity to be
            // worked out on its own.
            this.solid = false;
            return this;
        }

        /** A fluid source block. */
        public Properties liquid(FluidState fluid) {
            // The game's liquid() takes no fluid; there a liquid block gets its fluid state from
            // its block class, not from the properties.
            this.fluid = fluid;
            return replaceable();
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        public boolean m_60713_(Block block) {
            return owner == block;
        }

        public boolean m_204336_(TagKey<Block> tag) {
            Holder.Reference<Block> holder = BuiltInRegistries.BLOCK.getHolder(owner).orElse(null);
            return holder != null && holder.m_203656_(tag);
        }

        public Block m_60734_() {
            return owner;
        }

        public boolean m_60795_() {
            return owner.properties.air;
        }

        public FluidState m_60819_() {
            return owner.properties.fluid != null ? owner.properties.fluid : FluidState.EMPTY;
        }

        public boolean m_280296_() {
            // Solidity is only the stored flag here, not computed from the block's shape as in the
            // game.
            return owner.properties.solid;
        }

        public boolean m_247087_() {
            return owner.properties.replaceable;
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }
    }
}

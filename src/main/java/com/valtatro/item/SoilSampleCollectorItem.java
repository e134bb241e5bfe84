/*
 * Records a soil sample on the collector's stack when a player uses it on qualifying ground, and
 * clears it again on a sneaking use. Using it on a block accepted by isSoftGroundSoil calls
 * setSample. setSample writes the position, dimension, soil name and id into the stack's tag,
 * after folding two blocks into Blocks.f_50493_ and sand variants into Blocks.f_49992_.
 * getSoilName and getSoilId normalise sand again when reading. Sneaking with a stored sample
 * clears it both on a block and in the air, and the tooltip switches on the HasSample flag.
 */
package com.valtatro.item;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class SoilSampleCollectorItem extends Item {

    /**
     * HasSample is the flag that hasSample reads. The coordinate and soil keys reuse the strings
     * that SoilAnalysisReportItem uses for the same values.
     */
    public static final String TAG_HAS_SAMPLE = "HasSample";
    public static final String TAG_SAMPLE_X = "SampleX";
    public static final String TAG_SAMPLE_Y = "SampleY";
    public static final String TAG_SAMPLE_Z = "SampleZ";
    public static final String TAG_DIMENSION = "Dimension";
    public static final String TAG_SOIL_NAME = "SoilName";
    public static final String TAG_SOIL_ID = "SoilId";

    public SoilSampleCollectorItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean hasSample(ItemStack stack) {
        // A missing flag reads as false, so a tag that has coordinates but no flag still counts as
        // empty.
        return stack.m_41782_() && stack.m_41783_().m_128471_(TAG_HAS_SAMPLE);
    }

    public static int getSampleX(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_SAMPLE_X) : 0;
    }

    public static int getSampleY(ItemStack stack) {
        // Without a tag all three coordinates default to 0, so callers must check hasSample to
        // tell an empty stack from a sample at the origin.
        return stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_SAMPLE_Y) : 0;
    }

    public static int getSampleZ(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_SAMPLE_Z) : 0;
    }

    public static String getSampleDimension(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128461_(TAG_DIMENSION) : "";
    }

    public static String getSoilName(ItemStack stack) {
        // Names are normalised on read. "Red Sand" and "Suspicious Sand" become "Sand", as does
        // any name containing "sand" in any case, unless it also contains "soul" or "sandstone".
        // So "Soul Sand" and "Sandstone" pass through unchanged.
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(TAG_SOIL_NAME)) return "Soil";
        String name = stack.m_41783_().m_128461_(TAG_SOIL_NAME);
        // Normalize sand variants to plain sand
        if (name.equalsIgnoreCase("Red Sand") || name.equalsIgnoreCase("Suspicious Sand")
                || (name.toLowerCase().contains("sand") && !name.toLowerCase().contains("soul") && !name.toLowerCase().contains("sandstone"))) {
            return "Sand";
        }
        return name;
    }

    public static String getSoilId(ItemStack stack) {
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(TAG_SOIL_ID)) return "minecraft:dirt";
        String id = stack.m_41783_().m_128461_(TAG_SOIL_ID);
        // Normalize all variations of sand to vanilla minecraft:sand
        if (id.contains("sand") && !id.contains("soul_sand") && !id.contains("sandstone")) {
            return "minecraft:sand";
        }
        return id;
    }

    public static boolean isSandBlock(BlockState state) {
        // A block in BlockTags.f_13029_, or equal to one of the three listed blocks, is sand
        // outright; otherwise the registry path decides.
        if (state.m_204336_(BlockTags.f_13029_) || state.m_60713_(Blocks.f_49992_) || state.m_60713_(Blocks.f_49993_) || state.m_60713_(Blocks.f_271439_)) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (id != null) {
            // Only the path is tested, not the namespace. A path such as "black_sand" counts as
            // sand, while "soul_sand" and any path containing "sandstone" do not.
            String path = id.m_135815_().toLowerCase(Locale.ROOT);
            return path.contains("sand") && !path.contains("soul_sand") && !path.contains("sandstone");
        }
        // A block with no registry key is not treated as sand.
        return false;
    }

    public static void setSample(ItemStack stack, BlockPos pos, Level level, BlockState state) {
        CompoundTag tag = stack.m_41784_();
        // All seven sample keys are rewritten on each call, so a new sample fully replaces an
        // earlier one without clearing first.
        tag.m_128379_(TAG_HAS_SAMPLE, true);
        tag.m_128405_(TAG_SAMPLE_X, pos.m_123341_());
        tag.m_128405_(TAG_SAMPLE_Y, pos.m_123342_());
        tag.m_128405_(TAG_SAMPLE_Z, pos.m_123343_());
        tag.m_128359_(TAG_DIMENSION, level.m_46472_().m_135782_().toString());
        
        Block sampleBlock;
        // Two specific blocks are stored as Blocks.f_50493_ and sand variants as Blocks.f_49992_.
        // The saved name and id therefore come from the substituted block, not the one clicked;
        // any other block is stored as itself.
        if (state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50546_)) {
            sampleBlock = Blocks.f_50493_; // Treat these soil variants as dirt
        } else if (isSandBlock(state)) {
            sampleBlock = Blocks.f_49992_; // Treat all sand variations as sand
        } else {
            sampleBlock = state.m_60734_();
        }
        
        tag.m_128359_(TAG_SOIL_NAME, sampleBlock.m_49954_().getString());
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(sampleBlock);
        // If the registry has no key for the block, the id falls back to minecraft:dirt, the same
        // default that getSoilId returns.
        tag.m_128359_(TAG_SOIL_ID, id != null ? id.toString() : "minecraft:dirt");
    }

    public static void clearSample(ItemStack stack) {
        if (stack.m_41782_()) {
            // Each of the seven sample keys is removed one by one, so any other data on the tag
            // stays in place.
            stack.m_41783_().m_128473_(TAG_HAS_SAMPLE);
            stack.m_41783_().m_128473_(TAG_SAMPLE_X);
            stack.m_41783_().m_128473_(TAG_SAMPLE_Y);
            stack.m_41783_().m_128473_(TAG_SAMPLE_Z);
            stack.m_41783_().m_128473_(TAG_DIMENSION);
            stack.m_41783_().m_128473_(TAG_SOIL_NAME);
            stack.m_41783_().m_128473_(TAG_SOIL_ID);
            stack.m_41787_();
        }
    }

    /**
     * Check if the block state is a soft ground soil type that can be collected
     */
    public static boolean isSoftGroundSoil(BlockState state) {
        // A block qualifies if any one check passes: two block tags, the Forge gravel tag,
        // isSandBlock (which also admits modded blocks whose path contains sand), or one of nine
        // listed blocks.
        return state.m_204336_(BlockTags.f_144274_) || 
               state.m_204336_(BlockTags.f_13029_) ||
               state.m_204336_(Tags.Blocks.GRAVEL) || 
               isSandBlock(state) ||
               state.m_60713_(Blocks.f_50129_) ||
               state.m_60713_(Blocks.f_220864_) ||
               state.m_60713_(Blocks.f_220834_) ||
               state.m_60713_(Blocks.f_50135_) ||
               state.m_60713_(Blocks.f_50136_) ||
               state.m_60713_(Blocks.f_50093_) ||
               state.m_60713_(Blocks.f_50195_) ||
               state.m_60713_(Blocks.f_50599_) ||
               state.m_60713_(Blocks.f_152481_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        ItemStack stack = context.m_43722_();
        BlockState state = level.m_8055_(pos);

        // Sneaking right-click on a block with already HasSample data should clear it
        if (player != null && player.m_6144_() && hasSample(stack)) {
            clearSample(stack);
            level.m_5594_(null, pos, SoundEvents.f_12331_, SoundSource.PLAYERS, 0.9F, 1.2F);
            // The chat message is sent only when level.f_46443_ is false, while the sound call
            // runs regardless.
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.valtatro.sample_cleared").m_130940_(ChatFormatting.YELLOW), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // A non-sneaking use on valid ground overwrites any stored sample without asking.
        if (isSoftGroundSoil(state)) {
            setSample(stack, pos, level, state);
            level.m_5594_(null, pos, SoundEvents.f_276624_, SoundSource.PLAYERS, 1.0F, 1.0F);
            
            // Spawn particle at the block position to show interaction
            if (level.f_46443_) {
                for (int i = 0; i < 8; ++i) {
                    // For a random value r between 0 and 1, (r − 0.5) × 0.6 spans −0.3 to 0.3
                    // around the block centre on X and Z. An r of 0.9 gives x + 0.74. Y sits 0.05
                    // above the block's top face.
                    double px = pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.6;
                    double py = pos.m_123342_() + 1.05;
                    double pz = pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.6;
                    level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                            px, py, pz, 0.0, 0.1, 0.0);
                }
            } else {
                if (player != null) {
                    // The message reads the normalised name through getSoilName, so it matches
                    // what the tooltip later shows.
                    String soilName = getSoilName(stack);
                    player.m_5661_(Component.m_237110_("message.valtatro.sample_collected", soilName, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                            .m_130940_(ChatFormatting.GREEN), true);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Blocks that are not soft ground leave the stack untouched and defer to the base item.
        return super.m_6225_(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Sneaking + air click -> clear sample
        if (player.m_6144_() && hasSample(stack)) {
            clearSample(stack);
            // The sound plays at the player's own position because there is no clicked block here.
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12331_, SoundSource.PLAYERS, 0.9F, 1.2F);
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.valtatro.sample_cleared").m_130940_(ChatFormatting.YELLOW), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        if (hasSample(stack)) {
            int sx = getSampleX(stack);
            int sy = getSampleY(stack);
            int sz = getSampleZ(stack);
            String soilName = getSoilName(stack);

            // The sample line receives only X and Z; Y gets its own dimmer line below.
            tooltip.add(Component.m_237110_("tooltip.valtatro.soil_collector.sample", sx, sz).m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237110_("tooltip.valtatro.soil_collector.soil_type", soilName).m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237110_("tooltip.valtatro.soil_collector.y", sy).m_130940_(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237115_("tooltip.valtatro.soil_collector.ready").m_130940_(ChatFormatting.GREEN));
            tooltip.add(Component.m_237115_("tooltip.valtatro.soil_collector.reset").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.m_237115_("tooltip.valtatro.soil_collector.empty").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("tooltip.valtatro.soil_collector.hint").m_130940_(ChatFormatting.DARK_GRAY));
        }
        // Base item lines are appended after the sample lines.
        super.m_7373_(stack, level, tooltip, isAdvanced);
    }
}

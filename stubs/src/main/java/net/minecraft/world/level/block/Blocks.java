// Stand-in for Minecraft's Blocks (not the real game): the vanilla blocks the mod names, under their vanilla ids, with their block tags.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.Tags;

public class Blocks {
    public static final Block f_50016_ = register("air", Properties.m_284310_().air());
    /**
     * Water and lava here are plain blocks holding a fluid state, with no level property as the
     * game's liquid blocks have.
     */
    public static final Block f_49990_ = register("water", Properties.m_284310_().liquid(FluidState.WATER));
    public static final Block f_49991_ = register("lava", Properties.m_284310_().liquid(FluidState.LAVA));
    public static final Block f_50752_ = register("bedrock");
    public static final Block f_50069_ = register("stone");
    public static final Block f_152550_ = register("deepslate");
    public static final Block f_50122_ = register("granite");
    public static final Block f_50228_ = register("diorite");
    public static final Block f_50334_ = register("andesite");
    public static final Block f_50652_ = register("cobblestone");
    public static final Block f_152496_ = register("tuff");
    public static final Block f_49994_ = register("gravel");
    public static final Block f_49992_ = register("sand");
    public static final Block f_49993_ = register("red_sand");
    public static final Block f_271439_ = register("suspicious_sand");
    public static final Block f_50062_ = register("sandstone");
    public static final Block f_50352_ = register("terracotta");
    public static final Block f_50129_ = register("clay");
    public static final Block f_50493_ = register("dirt");
    public static final Block f_50546_ = register("coarse_dirt");
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_()) {
        {
            m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61451_, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(BlockStateProperties.f_61451_);
        }
    });
    public static final Block f_50599_ = register("podzol");
    public static final Block f_50195_ = register("mycelium");
    public static final Block f_50093_ = register("farmland");
    public static final Block f_152481_ = register("dirt_path");
    public static final Block f_50135_ = register("soul_sand");
    public static final Block f_50136_ = register("soul_soil");
    public static final Block f_220864_ = register("mud");
    public static final Block f_220834_ = register("muddy_mangrove_roots");
    /**
     * Snow here is a single replaceable block with no layers property, unlike the game's snow
     * layer block.
     */
    public static final Block f_50125_ = register("snow", Properties.m_284310_().replaceable());
    public static final Block f_50126_ = register("ice");
    public static final Block f_49997_ = register("coal_ore");
    public static final Block f_152469_ = register("deepslate_coal_ore");
    public static final Block f_49996_ = register("iron_ore");
    public static final Block f_152468_ = register("deepslate_iron_ore");
    public static final Block f_152505_ = register("copper_ore");
    public static final Block f_152506_ = register("deepslate_copper_ore");
    public static final Block f_49995_ = register("gold_ore");
    public static final Block f_152467_ = register("deepslate_gold_ore");
    public static final Block f_50353_ = register("coal_block");
    public static final Block f_152598_ = register("raw_iron_block");
    public static final Block f_152599_ = register("raw_copper_block");
    public static final Block f_152600_ = register("raw_gold_block");

    static {
        // These tags are bound once from fixed lists, not loaded from data packs as in the game,
        // so blocks the game also tags but that are not registered here are left out.
        tag(BlockTags.f_144274_, f_50493_, f_50546_, f_50440_, f_50599_, f_50195_, f_220864_, f_220834_);
        tag(BlockTags.f_13029_, f_49992_, f_49993_, f_271439_);
        tag(BlockTags.f_198156_, f_50352_);
        tag(Tags.Blocks.GRAVEL, f_49994_);
        // Two tags are bound with no members at all, so every state check against them gives
        // false.
        tag(BlockTags.f_13035_);
        tag(BlockTags.f_13106_);
        tag(BlockTags.create(new ResourceLocation("stone_ore_replaceables")), f_50069_, f_50122_, f_50228_, f_50334_);
        tag(BlockTags.create(new ResourceLocation("deepslate_ore_replaceables")), f_152550_, f_152496_);
    }

    private static Block register(String name) {
        return register(name, Properties.m_284310_());
    }

    private static Block register(String name, Properties properties) {
        return register(name, new Block(properties));
    }

    private static Block register(String name, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceKey.m_135785_(Registries.BLOCK, new ResourceLocation(name)), block);
        return block;
    }

    private static void tag(TagKey<Block> tag, Block... blocks) {
        List<Holder<Block>> members = new ArrayList<>();
        for (Block block : blocks) members.add(BuiltInRegistries.BLOCK.getHolder(block).orElseThrow());
        BuiltInRegistries.BLOCK.bindTag(tag, members);
    }
}

/*
 * Declares the two valtatro blocks, which their suppliers build lazily once BLOCKS is attached to
 * the mod event bus and the block registry fires. Items, block entity types and the prospector POI
 * all read these entries through get(), so they rely on blocks being registered first.
 */
package com.valtatro.registry;

import com.valtatro.block.DraftingTableBlock;
import com.valtatro.block.MineralTesterBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, "valtatro");

    /**
     * The id mineral_tester is reused in ModItems, ModBlockEntities and ModMenuTypes. Ids only
     * have to be unique within one registry, so these do not clash.
     */
    public static final RegistryObject<MineralTesterBlock> MINERAL_TESTER =
        BLOCKS.register("mineral_tester",
            () -> new MineralTesterBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                .m_60913_(3.5F, 6.0F).m_60918_(SoundType.f_56743_).m_60955_()));

    public static final RegistryObject<DraftingTableBlock> DRAFTING_TABLE =
        BLOCKS.register("drafting_table",
            () -> new DraftingTableBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                .m_60913_(2.5F, 4.0F).m_60918_(SoundType.f_56736_).m_60955_()));

}

package com.othermod;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** A second mod beside Valtatro, as in a user's game: a tin ore block and its item; its data ships the ore feature and the biome modifier. */
@Mod("othermod")
public class OtherMod {
    /**
     * Both registers take the "othermod" namespace, so these entries never count toward Valtatro's
     * own registry totals.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "othermod");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "othermod");
    public static final RegistryObject<Block> TIN_ORE = BLOCKS.register("tin_ore", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    /**
     * The supplier calls TIN_ORE.get(), which only works because Forge fills the block registry
     * before the item registry.
     */
    public static final RegistryObject<Item> TIN_ORE_ITEM = ITEMS.register("tin_ore", () -> new BlockItem(TIN_ORE.get(), new Item.Properties()));

    public OtherMod() {
        // Both registers must be on the mod bus before registration fires, or neither entry ever
        // appears.
        BLOCKS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}

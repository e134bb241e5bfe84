/*
 * Registers block entity types for the mineral tester and the drafting table, each bound only to
 * the ModBlocks block of the same name.
 */
package com.valtatro.registry;

import com.valtatro.block.entity.DraftingTableBlockEntity;
import com.valtatro.block.entity.MineralTesterBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "valtatro");

    /**
     * The supplier runs only when the block entity registry is filled, which comes after blocks,
     * so ModBlocks.MINERAL_TESTER.get() already has a value. Calling get() when the class loads
     * would throw instead, because the block is not registered yet.
     */
    public static final RegistryObject<BlockEntityType<MineralTesterBlockEntity>> MINERAL_TESTER =
        BLOCK_ENTITIES.register("mineral_tester",
            () -> BlockEntityType.Builder.m_155273_(MineralTesterBlockEntity::new,
                new Block[]{ModBlocks.MINERAL_TESTER.get()}).m_58966_(null));

    public static final RegistryObject<BlockEntityType<DraftingTableBlockEntity>> DRAFTING_TABLE =
        BLOCK_ENTITIES.register("drafting_table",
            () -> BlockEntityType.Builder.m_155273_(DraftingTableBlockEntity::new,
                new Block[]{ModBlocks.DRAFTING_TABLE.get()}).m_58966_(null));
}

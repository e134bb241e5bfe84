// Stand-in for Minecraft's Items (not the real game): the vanilla items the mod names, under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.f_50016_, new Item.Properties()));
    /**
     * A plain Item in this stub, where Minecraft registers the compass as a CompassItem.
     */
    public static final Item f_42522_ = register("compass", new Item(new Item.Properties()));
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42329_ = block("dirt", Blocks.f_50493_);
    public static final Item f_41830_ = block("sand", Blocks.f_49992_);
    public static final Item f_41983_ = block("clay", Blocks.f_50129_);
    public static final Item f_41832_ = block("gravel", Blocks.f_49994_);
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    public static final Item f_151050_ = register("raw_iron", new Item(new Item.Properties()));
    public static final Item f_151051_ = register("raw_copper", new Item(new Item.Properties()));
    public static final Item f_151053_ = register("raw_gold", new Item(new Item.Properties()));
    public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));
    /**
     * Also a plain Item here, where Minecraft's filled map is a MapItem.
     */
    public static final Item FILLED_MAP = register("filled_map", new Item(new Item.Properties()));

    private static Item block(String name, Block block) {
        return register(name, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceKey.m_135785_(Registries.ITEM, new ResourceLocation(name)), item);
        return item;
    }
}

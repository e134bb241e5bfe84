package com.valtatro.compat.jei;

import com.valtatro.item.SpectrumTubeItem;
import com.valtatro.worldgen.OreDepositManager;
import com.valtatro.worldgen.OreDepositType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITag;

/**
 * A JEI recipe for the Mineral Tester — shows:
 *   Inputs: Soil Sample Collector + Spectrum Tube
 *   Output: The ore item
 */
public record SpectrometryRecipe(
        SpectrumTubeItem tube,
        ItemStack resultOre,
        String elementId,
        String elementName,
        String symbol,
        String targetDeposit,
        int spectralColor
) {

    // Map element IDs to representing items (cached after first build)
    private static final Map<String, ItemStack> REPRESENTING_ITEM_CACHE = new ConcurrentHashMap<>();

    /**
     * The deposit label is derived from the formatted name, so "Iron" gives "Great Iron Deposit".
     */
    public static SpectrometryRecipe of(SpectrumTubeItem tube) {
        // The representing item is looked up once per element id and cached for the rest of the
        // session, because the map never removes entries. Later tag changes do not alter it.
        String elementId = tube.getElementId();
        String elementName = tube.getFormattedName();
        String symbol = tube.getChemicalSymbol();
        String targetDeposit = "Great " + elementName + " Deposit";
        int spectralColor = tube.getSpectralColor();

        // Find a representing item for this ore
        ItemStack resultOre = REPRESENTING_ITEM_CACHE
                .computeIfAbsent(elementId, SpectrometryRecipe::findRepresentingItem)
                .m_41777_();

        return new SpectrometryRecipe(tube, resultOre, elementId, elementName, symbol, targetDeposit, spectralColor);
    }

    /**
     * Finds a representing item for a given element/ore ID.
     * Checks vanilla items first, then Forge ore tags, then surface ore blocks, then fallback.
     */
    private static ItemStack findRepresentingItem(String elementId) {
        // Coal
        if (elementId.equals("coal")) {
            // The vanilla elements are hard-coded first, so a tag lookup can never substitute
            // another mod's item for them.
            return new ItemStack(Items.f_42413_);
        }

        // Vanilla ores
        if (elementId.equals("iron")) {
            return new ItemStack(Items.f_151050_); // raw iron
        }
        if (elementId.equals("copper")) {
            return new ItemStack(Items.f_151051_); // raw copper
        }
        if (elementId.equals("gold")) {
            return new ItemStack(Items.f_151053_); // raw gold
        }

        // Try Forge tags — raw materials, ores and ingots
        String[] tagPrefixes = {"raw_materials/", "ores/", "ingots/"};
        // The first tag with any entry wins, checked in order raw_materials, then ores, then
        // ingots, so for example forge:raw_materials/tin beats forge:ingots/tin. Inside a tag,
        // findFirst takes whichever entry the tag yields first.
        for (String prefix : tagPrefixes) {
            TagKey<Item> tag = ItemTags.create(new ResourceLocation("forge", prefix + elementId));
            ITag<Item> items = ForgeRegistries.ITEMS.tags().getTag(tag);
            if (items.size() > 0) {
                return new ItemStack(items.stream().findFirst().get());
            }
        }

        // Special fallback for aluminum
        if (elementId.equals("aluminum")) {
            // This is reached only when no "aluminum" tag matched. It tries the bauxite tags and
            // the "aluminium" spelling in order.
            for (String fallback : new String[]{"raw_materials/bauxite", "ores/bauxite", "raw_materials/aluminium"}) {
                TagKey<Item> tag = ItemTags.create(new ResourceLocation("forge", fallback));
                ITag<Item> items = ForgeRegistries.ITEMS.tags().getTag(tag);
                if (items.size() > 0) {
                    return new ItemStack(items.stream().findFirst().get());
                }
            }
        }

        // Try surface ore block as last resort
        OreDepositType deposit = OreDepositManager.getInstance().getType(elementId);
        // An unknown id (null deposit) or a null surface ore falls through to the final fallback,
        // so this method never returns without a stack.
        if (deposit != null) {
            BlockState surfaceOre = deposit.getSurfaceOre();
            if (surfaceOre != null && !surfaceOre.m_60795_()) {
                return new ItemStack(surfaceOre.m_60734_().m_5456_());
            }
        }

        // Absolute fallback
        return new ItemStack(Items.f_42749_);
    }
}

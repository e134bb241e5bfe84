/*
 * Loads JEI's plugins on a started client and checks what ValtatroJeiPlugin registers. That covers
 * its single category, the five spectrometry recipes, the Mineral Tester as catalyst, the item
 * info pages, and how one recipe is laid out and drawn. The game also runs OtherMod, so the tin
 * recipe's result comes from another mod's ore item. items turns stacks into their items so the
 * lists compare with registry objects.
 */
package com.valtatro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.othermod.OtherMod;
import com.valtatro.TestHost;
import com.valtatro.compat.jei.SpectrometryRecipe;
import com.valtatro.compat.jei.SpectrometryRecipeCategory;
import com.valtatro.compat.jei.ValtatroJeiPlugin;
import com.valtatro.registry.ModBlocks;
import com.valtatro.registry.ModItems;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.load.PluginLoader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.Test;

/** ValtatroJeiPlugin as JEI's plugin loader finds and runs it on the client. */
class JeiPluginTest {
    private static List<ItemLike> items(List<ItemStack> stacks) {
        // The cast to ItemLike lets these lists equal lists that mix registry items with block
        // items.
        return stacks.stream().map(s -> (ItemLike) s.m_41720_()).toList();
    }

    @Test
    void pluginRegistersTheSpectrometryCategoryItsRecipesCatalystAndInfoPages() throws Exception {
        Minecraft minecraft = Minecraft.start(TestHost.GAME_DIR);
        minecraft.joinWorld(TestHost.player());
        PluginLoader jei = PluginLoader.load();

        // The loader finds exactly one plugin.
        assertEquals(List.of(ValtatroJeiPlugin.class), jei.plugins().stream().map(Object::getClass).toList());
        SpectrometryRecipeCategory category = assertInstanceOf(SpectrometryRecipeCategory.class, jei.categories().get(0));
        assertEquals(1, jei.categories().size());
        assertEquals("valtatro:spectrometry", category.getRecipeType().getUid().toString());
        assertEquals("Spectrometry", category.getTitle().getString());

        List<SpectrometryRecipe> recipes = jei.recipes(SpectrometryRecipeCategory.RECIPE_TYPE);
        // The recipes come in the order carbon, iron, copper, gold, tin; the indexes used below, 1
        // for iron and 4 for tin, depend on it.
        assertEquals(List.of(ModItems.CARBON_SPECTRUM_TUBE.get(), ModItems.IRON_SPECTRUM_TUBE.get(), ModItems.COPPER_SPECTRUM_TUBE.get(),
                ModItems.GOLD_SPECTRUM_TUBE.get(), ModItems.TIN_SPECTRUM_TUBE.get()), recipes.stream().map(SpectrometryRecipe::tube).toList());
        // The Mineral Tester block's item is the only catalyst.
        assertEquals(List.of(ModBlocks.MINERAL_TESTER.get().m_5456_()), items(jei.catalysts(SpectrometryRecipeCategory.RECIPE_TYPE)));

        List<PluginLoader.InfoPage> pages = jei.infoPages();
        // Ten pages, one for each item, in this order; the tin tube's page is the last, at index
        // 9.
        assertEquals(List.of(ModBlocks.MINERAL_TESTER.get().m_5456_(), ModItems.SOIL_SAMPLE_COLLECTOR.get(), ModBlocks.DRAFTING_TABLE.get().m_5456_(),
                ModItems.SOIL_ANALYSIS_REPORT.get(), ModItems.PLOTTING_SURVEY.get(), ModItems.CARBON_SPECTRUM_TUBE.get(), ModItems.IRON_SPECTRUM_TUBE.get(),
                ModItems.COPPER_SPECTRUM_TUBE.get(), ModItems.GOLD_SPECTRUM_TUBE.get(), ModItems.TIN_SPECTRUM_TUBE.get()),
                items(pages.stream().map(p -> (ItemStack) p.ingredient()).toList()));
        // Each page is an item-stack page with exactly one line.
        assertTrue(pages.stream().allMatch(p -> p.type() == VanillaTypes.ITEM_STACK && p.lines().size() == 1));
        assertEquals("Insert into a Mineral Tester channel (CH.1 - CH.3) to measure this element's fraction in a soil sample.",
                pages.get(9).lines().get(0).getString());
        // A line starting with "jei." would be an untranslated key, so none may appear.
        assertTrue(pages.stream().map(p -> p.lines().get(0)).map(Component::getString).noneMatch(s -> s.startsWith("jei.")));

        // The iron recipe: collector + tube -> raw iron, with its element, range and ratio.
        GuiGraphics graphics = new GuiGraphics();
        // drawRecipe lays the recipe out into slots and draws its text into graphics.
        List<PluginLoader.Slot> slots = jei.drawRecipe(category, recipes.get(1), graphics);
        assertEquals(List.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.INPUT, RecipeIngredientRole.OUTPUT), slots.stream().map(PluginLoader.Slot::role).toList());
        // The slots are placed left to right at x 2, 28 and 60: the collector, the tube, then the
        // output.
        assertEquals(List.of(2, 28, 60), slots.stream().map(PluginLoader.Slot::x).toList());
        assertEquals(List.of(ModItems.SOIL_SAMPLE_COLLECTOR.get(), ModItems.IRON_SPECTRUM_TUBE.get(), Items.f_151050_),
                items(slots.stream().map(s -> s.stacks().get(0)).toList()));
        assertEquals(List.of("+", "->", "Iron [Fe]", "Range: 15km", "Ratio: 0% - 12%"), graphics.texts().stream().map(GuiGraphics.Text::text).toList());
        // Tin (another mod's ore, com.othermod) has no raw item tag: its surface ore's item stands for it.
        assertEquals(OtherMod.TIN_ORE_ITEM.get(), recipes.get(4).resultOre().m_41720_());
    }
}

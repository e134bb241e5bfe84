/*
 * Registers the mod's content with JEI. registerCategories adds the spectrometry category, and
 * registerRecipes builds one recipe for each spectrum tube whose element passes
 * ProspectorTrades.isOrePresent. registerRecipes also adds info pages for the key items and for
 * those same tubes. registerRecipeCatalysts marks the mineral tester block as the station for that
 * category, and the category's recipe type key ties the recipes and the catalyst to it.
 */
package com.valtatro.compat.jei;

import com.valtatro.item.SpectrumTubeItem;
import com.valtatro.registry.ModBlocks;
import com.valtatro.registry.ModItems;
import com.valtatro.villager.ProspectorTrades;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

@JeiPlugin
public class ValtatroJeiPlugin implements IModPlugin {

    public static final ResourceLocation PLUGIN_UID =
            new ResourceLocation("valtatro", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // The category needs JEI's GUI helper to build its drawables, so it is constructed here
        // from the registration rather than held statically.
        registration.addRecipeCategories(
                new SpectrometryRecipeCategory(registration.getJeiHelpers().getGuiHelper())
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Register tube → ore recipes (only for ores that exist in this world)
        List<SpectrometryRecipe> recipes = new ArrayList<>();
        // Each tube is resolved from its registry object here, so this needs item registration to
        // be complete; tubes whose element is not present are skipped and get no recipe.
        for (RegistryObject<SpectrumTubeItem> tubeObj : ModItems.ALL_SPECTRUM_TUBES) {
            SpectrumTubeItem tube = tubeObj.get();
            if (ProspectorTrades.isOrePresent(tube.getElementId())) {
                // SpectrometryRecipe.of caches the representing item per element id, so tubes
                // sharing an element reuse one lookup.
                recipes.add(SpectrometryRecipe.of(tube));
            }
        }
        // Called once with the whole list, even when the presence filter left it empty.
        registration.addRecipes(SpectrometryRecipeCategory.RECIPE_TYPE, recipes);

        // Usage / info entries for key items (ingredient info pages)
        registration.addIngredientInfo(
                new ItemStack(ModBlocks.MINERAL_TESTER.get()),
                VanillaTypes.ITEM_STACK,
                Component.m_237115_("jei.valtatro.mineral_tester.info")
        );
        registration.addIngredientInfo(
                new ItemStack(ModItems.SOIL_SAMPLE_COLLECTOR.get()),
                VanillaTypes.ITEM_STACK,
                Component.m_237115_("jei.valtatro.soil_collector.info")
        );
        registration.addIngredientInfo(
                new ItemStack(ModBlocks.DRAFTING_TABLE.get()),
                VanillaTypes.ITEM_STACK,
                Component.m_237115_("jei.valtatro.drafting_table.info")
        );
        registration.addIngredientInfo(
                new ItemStack(ModItems.SOIL_ANALYSIS_REPORT.get()),
                VanillaTypes.ITEM_STACK,
                Component.m_237115_("jei.valtatro.soil_analysis_report.info")
        );
        registration.addIngredientInfo(
                new ItemStack(ModItems.PLOTTING_SURVEY.get()),
                VanillaTypes.ITEM_STACK,
                Component.m_237115_("jei.valtatro.plotting_survey.info")
        );
        // Uses the same presence filter as the recipe loop, so info pages appear only for tubes
        // that also got a recipe; all tubes share one translation key.
        for (RegistryObject<SpectrumTubeItem> tubeObj : ModItems.ALL_SPECTRUM_TUBES) {
            SpectrumTubeItem tube = tubeObj.get();
            if (ProspectorTrades.isOrePresent(tube.getElementId())) {
                registration.addIngredientInfo(
                        new ItemStack(tube),
                        VanillaTypes.ITEM_STACK,
                        Component.m_237115_("jei.valtatro.spectrum_tube.info")
                );
            }
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Lists the mineral tester block as the one that performs recipes of the spectrometry
        // type.
        registration.addRecipeCatalyst(
                new ItemStack(ModBlocks.MINERAL_TESTER.get()),
                SpectrometryRecipeCategory.RECIPE_TYPE
        );
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // No custom GUI click regions
    }
}

/*
 * Tells JEI how a spectrometry recipe is laid out and drawn. The constructor builds, once, the
 * blank 166x52 background, the mineral tester icon, a shared slot frame and the translated title.
 * setRecipe places the soil sample collector and the recipe's tube as inputs and the recipe's
 * representing item as output. draw then overlays the plus and arrow glyphs and a text panel to
 * the right of the output slot.
 */
package com.valtatro.compat.jei;

import com.valtatro.registry.ModBlocks;
import com.valtatro.registry.ModItems;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class SpectrometryRecipeCategory implements IRecipeCategory<SpectrometryRecipe> {

    /**
     * Recipes and the mineral tester catalyst are matched to this category by this one key, which
     * the plugin passes to both addRecipes and addRecipeCatalyst.
     */
    public static final RecipeType<SpectrometryRecipe> RECIPE_TYPE =
            RecipeType.create("valtatro", "spectrometry", SpectrometryRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;
    /**
     * A single slot drawable is reused by all three slots; each slot draws it at offset -1,-1 so
     * the frame sits one pixel up and left of the item.
     */
    private final IDrawableStatic slotBg;
    private final Component title;

    // Layout: 166 wide x 52 tall
    // Input slot 1 (collector): x=2, y=17
    // Input slot 2 (tube):      x=28, y=17
    // Arrow:                    x=48, y=22 (drawn as text)
    // Output slot:              x=60, y=17
    public SpectrometryRecipeCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(166, 52);
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.MINERAL_TESTER.get()));
        this.slotBg = guiHelper.getSlotDrawable();
        this.title = Component.m_237115_("jei.valtatro.category.spectrometry");
    }

    @Override
    public RecipeType<SpectrometryRecipe> getRecipeType() {
        return RECIPE_TYPE;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, SpectrometryRecipe recipe, IFocusGroup focuses) {
        // Input 1: Soil Sample Collector
        builder.addSlot(RecipeIngredientRole.INPUT, 2, 17)
                .addItemStack(new ItemStack(ModItems.SOIL_SAMPLE_COLLECTOR.get()))
                .setBackground(slotBg, -1, -1);

        // Input 2: Spectrum Tube
        builder.addSlot(RecipeIngredientRole.INPUT, 28, 17)
                .addItemStack(new ItemStack(recipe.tube()))
                .setBackground(slotBg, -1, -1);

        // Output: The ore (representing item)
        builder.addSlot(RecipeIngredientRole.OUTPUT, 60, 17)
                .addItemStack(recipe.resultOre())
                .setBackground(slotBg, -1, -1);
    }

    @Override
    public void draw(SpectrometryRecipe recipe, IRecipeSlotsView recipeSlotsView,
                     GuiGraphics guiGraphics, double mouseX, double mouseY) {
        var font = Minecraft.m_91087_().f_91062_;

        // "+" between slot 1 and slot 2
        guiGraphics.m_280056_(font, "+", 22, 22, 0x555555, false);

        // "→" between slots and output
        guiGraphics.m_280056_(font, "->", 48, 22, 0x555555, false);

        // Element name and symbol (top right area)
        String nameLabel = recipe.elementName();
        // The symbol is appended only when the name has no bracket, so a name that already carries
        // one is not doubled; for example "Iron" with symbol "Fe" becomes "Iron [Fe]".
        if (!nameLabel.contains("[")) {
            nameLabel += " [" + recipe.symbol() + "]";
        }
        // The text column starts at x=84, clear of the output slot, which begins at x=60 and is 16
        // pixels wide, and still inside the 166-pixel background.
        guiGraphics.m_280056_(font, nameLabel, 84, 8, 0x1A1A1A, false);

        // Range info
        guiGraphics.m_280056_(font, "Range: 15km", 84, 21, 0x444444, false);

        // Ratio info (below range)
        guiGraphics.m_280056_(font, "Ratio: 0% - 12%", 84, 33, 0x007722, false);
    }
}

// Stand-in for JEI's PluginLoader (not the real JEI): finds the @JeiPlugin classes of the mod files, runs their registration, keeps what they register and draws recipes.
package mezz.jei.library.load;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class PluginLoader implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration, IGuiHandlerRegistration,
        IJeiHelpers, IGuiHelper {
    private static final String PLUGIN_DESCRIPTOR = "L" + JeiPlugin.class.getName().replace('.', '/') + ";";

    public record InfoPage(Object ingredient, IIngredientType<?> type, List<Component> lines) {
    }

    /** A laid-out slot of a drawn recipe. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {
    }

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final List<InfoPage> infoPages = new ArrayList<>();

    /** Constructs every plugin of the mod files and calls its registration in JEI's order. */
    public static PluginLoader load() throws IOException, ReflectiveOperationException {
        PluginLoader loader = new PluginLoader();
        // JEI finds plugins through Forge's annotation scan data; this stub scans every class file
        // under each mods.toml root for the annotation's descriptor, then loads and constructs the
        // annotated ones.
        for (URL url : Collections.list(PluginLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            String root = url.toString().substring(0, url.toString().length() - "META-INF/mods.toml".length());
            loader.findPlugins(Path.of(URI.create(root)));
        }
        // JEI runs more registration steps, such as subtypes, ingredients and runtime callbacks;
        // this stub runs only these four, each over all plugins before the next.
        for (IModPlugin plugin : loader.plugins) plugin.registerCategories(loader);
        for (IModPlugin plugin : loader.plugins) plugin.registerRecipes(loader);
        for (IModPlugin plugin : loader.plugins) plugin.registerRecipeCatalysts(loader);
        for (IModPlugin plugin : loader.plugins) plugin.registerGuiHandlers(loader);
        return loader;
    }

    private void findPlugins(Path root) throws IOException, ReflectiveOperationException {
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(PLUGIN_DESCRIPTOR)) continue;
                String relative = root.relativize(file).toString().replace('\\', '/');
                names.add(relative.substring(0, relative.length() - ".class".length()).replace('/', '.'));
            }
        }
        for (String name : names) {
            Class<?> type = Class.forName(name, false, PluginLoader.class.getClassLoader());
            if (type.isAnnotationPresent(JeiPlugin.class)) plugins.add(type.asSubclass(IModPlugin.class).getDeclaredConstructor().newInstance());
        }
    }

    public List<IModPlugin> plugins() {
        return plugins;
    }

    public List<IRecipeCategory<?>> categories() {
        return categories;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        return (List<T>) recipes.getOrDefault(type, List.of());
    }

    public List<ItemStack> catalysts(RecipeType<?> type) {
        return catalysts.getOrDefault(type, List.of());
    }

    public List<InfoPage> infoPages() {
        return infoPages;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        categories.addAll(Arrays.asList(recipeCategories));
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(list);
    }

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents) {
        infoPages.add(new InfoPage(ingredient, ingredientType, List.of(descriptionComponents)));
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient);
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawableStatic createBlankDrawable(int width, int height) {
        return drawable(width, height, (graphics, x, y) -> {
        });
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return drawable(16, 16, (graphics, x, y) -> graphics.renderItem(stack, x, y));
    }

    /** The vanilla slot: a dark frame around a grey square. */
    @Override
    public IDrawableStatic getSlotDrawable() {
        // JEI draws this slot from a texture; this stub paints two rectangles instead.
        return drawable(18, 18, (graphics, x, y) -> {
            graphics.m_280509_(x, y, x + 18, y + 18, 0xFF373737);
            graphics.m_280509_(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
        });
    }

    private interface Painter {
        void draw(GuiGraphics graphics, int x, int y);
    }

    private static IDrawableStatic drawable(int width, int height, Painter painter) {
        return new IDrawableStatic() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void draw(GuiGraphics graphics, int x, int y) {
                painter.draw(graphics, x, y);
            }
        };
    }

    /** Lays the recipe out with its category and draws it at (0, 0): background, slot backgrounds and first ingredients, then the category's drawing. */
    public <T> List<Slot> drawRecipe(IRecipeCategory<T> category, T recipe, GuiGraphics graphics) {
        List<Slot> slots = new ArrayList<>();
        List<Runnable> backgrounds = new ArrayList<>();
        IRecipeLayoutBuilder layout = (role, x, y) -> {
            Slot slot = new Slot(role, x, y, new ArrayList<>());
            slots.add(slot);
            return new IRecipeSlotBuilder() {
                @Override
                public IRecipeSlotBuilder addItemStack(ItemStack stack) {
                    slot.stacks().add(stack);
                    return this;
                }

                @Override
                public IRecipeSlotBuilder setBackground(IDrawable background, int xOffset, int yOffset) {
                    backgrounds.add(() -> background.draw(graphics, x + xOffset, y + yOffset));
                    return this;
                }
            };
        };
        category.setRecipe(layout, recipe, new IFocusGroup() {
        });
        category.getBackground().draw(graphics, 0, 0);
        backgrounds.forEach(Runnable::run);
        for (Slot slot : slots) {
            // JEI cycles through a slot's ingredients over time; this stub draws only the first
            // and leaves empty slots bare.
            if (!slot.stacks().isEmpty()) graphics.renderItem(slot.stacks().get(0), slot.x(), slot.y());
        }
        // JEI passes the real slots view and mouse position; this stub passes an empty view and
        // (-1, -1).
        category.draw(recipe, new IRecipeSlotsView() {
        }, graphics, -1, -1);
        return slots;
    }
}

// Stand-in for JEI's RecipeType (not the real JEI): the id of a kind of recipe.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

/**
 * Identity equality here, unlike JEI.
 */
public final class RecipeType<T> {
    private final ResourceLocation uid;

    private RecipeType(ResourceLocation uid) {
        this.uid = uid;
    }

    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(new ResourceLocation(namespace, path));
    }

    public ResourceLocation getUid() {
        return uid;
    }
}

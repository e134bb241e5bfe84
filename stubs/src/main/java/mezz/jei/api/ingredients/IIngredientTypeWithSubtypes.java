// Stand-in for JEI's IIngredientTypeWithSubtypes (not the real JEI): an ingredient type with a base type (type only).
package mezz.jei.api.ingredients;

public interface IIngredientTypeWithSubtypes<B, I> extends IIngredientType<I> {
}

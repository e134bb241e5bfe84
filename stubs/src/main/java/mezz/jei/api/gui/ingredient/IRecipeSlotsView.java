// Stand-in for JEI's IRecipeSlotsView (not the real JEI): the drawn recipe's slots (type only).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}

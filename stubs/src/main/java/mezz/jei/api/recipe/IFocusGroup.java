// Stand-in for JEI's IFocusGroup (not the real JEI): what the player looks up (type only).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}

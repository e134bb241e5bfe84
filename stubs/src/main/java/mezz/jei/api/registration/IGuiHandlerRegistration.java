// Stand-in for JEI's IGuiHandlerRegistration (not the real JEI): screen handlers (type only).
package mezz.jei.api.registration;

public interface IGuiHandlerRegistration {
}

// Stand-in for Forge's IConfigSpec (not the real Forge): a config specification.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}

// Stand-in for Forge's ModLoadingContext (not the real Forge): the mod being loaded and the configs it registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeModId = "minecraft";
    private FMLJavaModLoadingContext javaContext;
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void setActive(String modId, FMLJavaModLoadingContext context) {
        this.activeModId = modId;
        this.javaContext = context;
    }

    public FMLJavaModLoadingContext javaContext() {
        return javaContext;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        // Configs are only collected here for ModLoader to open later, while Forge hands each new
        // ModConfig to its config tracker.
        configs.add(new ModConfig(type, spec, activeModId));
    }

    public List<ModConfig> configs() {
        return configs;
    }
}

/*
 * Registers two world generation features, each built with NoneFeatureConfiguration.f_67815_, so
 * they take no per-placement settings.
 */
package com.valtatro.registry;

import com.valtatro.worldgen.FloatOreIndicatorFeature;
import com.valtatro.worldgen.GreatOreDepositFeature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModFeatures {

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "valtatro");

    /**
     * The id great_ore_deposit matches the ModBiomes key of the same name. They live in separate
     * registries, and this code does not link them.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> GREAT_ORE_DEPOSIT =
            FEATURES.register("great_ore_deposit",
                    () -> new GreatOreDepositFeature(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FLOAT_ORE_INDICATOR =
        FEATURES.register("float_ore_indicator",
            () -> new FloatOreIndicatorFeature(NoneFeatureConfiguration.f_67815_));

}

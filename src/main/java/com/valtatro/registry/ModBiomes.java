/*
 * Builds fixed keys for the valtatro deposit biomes and collects them in one list. Each key only
 * names an entry as valtatro:<name>; register adds nothing to any registry, so the biomes must
 * exist elsewhere before a lookup by one of these keys can find anything. The thirteen single-ore
 * keys use the same words as the element ids of the spectrum tubes in ModItems, for example "coal"
 * in both.
 */
package com.valtatro.registry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class ModBiomes {

    public static final ResourceKey<Biome> GREAT_COAL_DEPOSIT = register("great_coal_deposit");
    public static final ResourceKey<Biome> GREAT_IRON_DEPOSIT = register("great_iron_deposit");
    public static final ResourceKey<Biome> GREAT_COPPER_DEPOSIT = register("great_copper_deposit");
    public static final ResourceKey<Biome> GREAT_GOLD_DEPOSIT = register("great_gold_deposit");
    public static final ResourceKey<Biome> GREAT_TIN_DEPOSIT = register("great_tin_deposit");
    public static final ResourceKey<Biome> GREAT_ZINC_DEPOSIT = register("great_zinc_deposit");
    public static final ResourceKey<Biome> GREAT_LEAD_DEPOSIT = register("great_lead_deposit");
    public static final ResourceKey<Biome> GREAT_SILVER_DEPOSIT = register("great_silver_deposit");
    public static final ResourceKey<Biome> GREAT_NICKEL_DEPOSIT = register("great_nickel_deposit");
    public static final ResourceKey<Biome> GREAT_ALUMINUM_DEPOSIT = register("great_aluminum_deposit");
    public static final ResourceKey<Biome> GREAT_URANIUM_DEPOSIT = register("great_uranium_deposit");
    public static final ResourceKey<Biome> GREAT_OSMIUM_DEPOSIT = register("great_osmium_deposit");
    public static final ResourceKey<Biome> GREAT_PLATINUM_DEPOSIT = register("great_platinum_deposit");
    public static final ResourceKey<Biome> GREAT_ORE_DEPOSIT = register("great_ore_deposit");

    /**
     * Static fields initialise from top to bottom, so this list must stay below the keys. If it
     * were placed above them it would see nulls, and List.of throws NullPointerException on a null
     * element. It holds 14 keys: the 13 single-ore keys, then GREAT_ORE_DEPOSIT last.
     */
    public static final List<ResourceKey<Biome>> ALL_DEPOSIT_BIOMES = List.of(
        GREAT_COAL_DEPOSIT, GREAT_IRON_DEPOSIT, GREAT_COPPER_DEPOSIT, GREAT_GOLD_DEPOSIT,
        GREAT_TIN_DEPOSIT, GREAT_ZINC_DEPOSIT, GREAT_LEAD_DEPOSIT, GREAT_SILVER_DEPOSIT,
        GREAT_NICKEL_DEPOSIT, GREAT_ALUMINUM_DEPOSIT, GREAT_URANIUM_DEPOSIT,
        GREAT_OSMIUM_DEPOSIT, GREAT_PLATINUM_DEPOSIT,
        GREAT_ORE_DEPOSIT
    );

    /**
     * Public, so other code can build further keys in the same valtatro namespace. Calling it
     * twice with one name gives two equal keys rather than an error.
     */
    public static ResourceKey<Biome> register(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("valtatro", name));
    }
}

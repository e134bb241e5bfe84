/*
 * Registers every valtatro item: three survey tools, block items for the two ModBlocks blocks, and
 * thirteen spectrum tubes made by registerTube. Each registration stores a supplier that Forge
 * calls when the item registry fires, so block items can read their blocks through get() at that
 * point. ALL_SPECTRUM_TUBES gathers the tubes for other code, such as the creative tab, and must
 * stay below every tube field.
 */
package com.valtatro.registry;

import com.valtatro.item.PlottingSurveyItem;
import com.valtatro.item.SoilAnalysisReportItem;
import com.valtatro.item.SoilSampleCollectorItem;
import com.valtatro.item.SpectrumTubeItem;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "valtatro");

    /**
     * The three tool items each pass m_41487_(1) in their properties, while the two block items
     * below keep default properties.
     */
    public static final RegistryObject<SoilSampleCollectorItem> SOIL_SAMPLE_COLLECTOR =
            ITEMS.register("soil_sample_collector",
                    () -> new SoilSampleCollectorItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<SoilAnalysisReportItem> SOIL_ANALYSIS_REPORT =
            ITEMS.register("soil_analysis_report",
                    () -> new SoilAnalysisReportItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<PlottingSurveyItem> PLOTTING_SURVEY =
            ITEMS.register("plotting_survey",
                    () -> new PlottingSurveyItem(new Item.Properties().m_41487_(1)));

    /**
     * BlockItem ties this item to the registered block, so the ModBlocks supplier must already
     * have run. Forge fills the block registry before the item registry.
     */
    public static final RegistryObject<BlockItem> MINERAL_TESTER =
            ITEMS.register("mineral_tester",
                    () -> new BlockItem(ModBlocks.MINERAL_TESTER.get(), new Item.Properties()));

    public static final RegistryObject<BlockItem> DRAFTING_TABLE =
            ITEMS.register("drafting_table",
                    () -> new BlockItem(ModBlocks.DRAFTING_TABLE.get(), new Item.Properties()));

    // One spectrum tube per element: registry name, element id, chemical symbol and tint colour.
    private static RegistryObject<SpectrumTubeItem> registerTube(String name, String elementId, String symbol,
                                                                 int color) {
        // The lambda captures elementId, symbol and color, so each tube gets its own values when
        // the supplier runs later. The name must be unique within ITEMS, because DeferredRegister
        // rejects a second entry with the same name.
        return ITEMS.register(name,
            () -> new SpectrumTubeItem(elementId, symbol, color, new Item.Properties().m_41487_(1)));
    }

    /**
     * Carbon's element id is "coal", not "carbon", which matches the word in the
     * great_coal_deposit biome name.
     */
    public static final RegistryObject<SpectrumTubeItem> CARBON_SPECTRUM_TUBE =
        registerTube("carbon_spectrum_tube", "coal", "C", 0x222222);
    public static final RegistryObject<SpectrumTubeItem> IRON_SPECTRUM_TUBE =
        registerTube("iron_spectrum_tube", "iron", "Fe", 0xD8AF93);
    public static final RegistryObject<SpectrumTubeItem> COPPER_SPECTRUM_TUBE =
        registerTube("copper_spectrum_tube", "copper", "Cu", 0xE0734D);
    public static final RegistryObject<SpectrumTubeItem> GOLD_SPECTRUM_TUBE =
        registerTube("gold_spectrum_tube", "gold", "Au", 0xF4D03F);
    public static final RegistryObject<SpectrumTubeItem> TIN_SPECTRUM_TUBE =
        registerTube("tin_spectrum_tube", "tin", "Sn", 0xB0C4DE);
    public static final RegistryObject<SpectrumTubeItem> ZINC_SPECTRUM_TUBE =
        registerTube("zinc_spectrum_tube", "zinc", "Zn", 0xA8C4B8);
    public static final RegistryObject<SpectrumTubeItem> LEAD_SPECTRUM_TUBE =
        registerTube("lead_spectrum_tube", "lead", "Pb", 0x7B68EE);
    public static final RegistryObject<SpectrumTubeItem> SILVER_SPECTRUM_TUBE =
        registerTube("silver_spectrum_tube", "silver", "Ag", 0xE6E8FA);
    public static final RegistryObject<SpectrumTubeItem> NICKEL_SPECTRUM_TUBE =
        registerTube("nickel_spectrum_tube", "nickel", "Ni", 0x8FBC8F);
    public static final RegistryObject<SpectrumTubeItem> ALUMINUM_SPECTRUM_TUBE =
        registerTube("aluminum_spectrum_tube", "aluminum", "Al", 0x87CEEB);
    public static final RegistryObject<SpectrumTubeItem> URANIUM_SPECTRUM_TUBE =
        registerTube("uranium_spectrum_tube", "uranium", "U", 0x39FF14);
    public static final RegistryObject<SpectrumTubeItem> OSMIUM_SPECTRUM_TUBE =
        registerTube("osmium_spectrum_tube", "osmium", "Os", 0x4682B4);
    public static final RegistryObject<SpectrumTubeItem> PLATINUM_SPECTRUM_TUBE =
        registerTube("platinum_spectrum_tube", "platinum", "Pt", 0xE5E4E2);

    /**
     * Must follow all the tube fields, because static initialisers run top to bottom and List.of
     * throws NullPointerException on a null element. These 13 entries decide which tubes the
     * creative tab receives and in what order.
     */
    public static final List<RegistryObject<SpectrumTubeItem>> ALL_SPECTRUM_TUBES = List.of(
        CARBON_SPECTRUM_TUBE, IRON_SPECTRUM_TUBE, COPPER_SPECTRUM_TUBE, GOLD_SPECTRUM_TUBE,
        TIN_SPECTRUM_TUBE, ZINC_SPECTRUM_TUBE, LEAD_SPECTRUM_TUBE, SILVER_SPECTRUM_TUBE,
        NICKEL_SPECTRUM_TUBE, ALUMINUM_SPECTRUM_TUBE, URANIUM_SPECTRUM_TUBE,
        OSMIUM_SPECTRUM_TUBE, PLATINUM_SPECTRUM_TUBE
    );

}

/*
 * Defines one creative tab for the mod, whose contents come from a callback that passes every
 * valtatro item: the five fixed items, then all the spectrum tubes.
 */
package com.valtatro.registry;

import com.valtatro.item.SpectrumTubeItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "valtatro");

    /**
     * The icon supplier and the contents callback both call get() only when they run, which is
     * after the items are registered.
     */
    public static final RegistryObject<CreativeModeTab> VALTATRO_TAB =
            CREATIVE_MODE_TABS.register("valtatro_tab", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.valtatro"))
                    .m_257737_(() -> new ItemStack(ModItems.SOIL_SAMPLE_COLLECTOR.get()))
                    .m_257501_((params, output) -> {
                        // Items are passed in this order: the three survey tools, then the two
                        // block items, then the tubes. A tube added to ModItems but not to
                        // ALL_SPECTRUM_TUBES is not passed here.
                        output.m_246326_(ModItems.SOIL_SAMPLE_COLLECTOR.get());
                        output.m_246326_(ModItems.SOIL_ANALYSIS_REPORT.get());
                        output.m_246326_(ModItems.PLOTTING_SURVEY.get());
                        output.m_246326_(ModItems.MINERAL_TESTER.get());
                        output.m_246326_(ModItems.DRAFTING_TABLE.get());
                        for (RegistryObject<SpectrumTubeItem> tube : ModItems.ALL_SPECTRUM_TUBES) {
                            output.m_246326_(tube.get());
                        }
                    })
                    .m_257652_());
}

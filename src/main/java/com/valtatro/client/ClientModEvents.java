/*
 * On client setup, links the mineral tester menu type to MineralTesterScreen and the drafting
 * table menu type to DraftingTableScreen. When either menu opens on the client, the matching
 * screen is then built from the menu, the player inventory and the title. It is subscribed on the
 * mod bus, client side only.
 */
package com.valtatro.client;

import com.valtatro.client.gui.DraftingTableScreen;
import com.valtatro.client.gui.MineralTesterScreen;
import com.valtatro.menu.DraftingTableMenu;
import com.valtatro.menu.MineralTesterMenu;
import com.valtatro.registry.ModMenuTypes;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "valtatro", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientModEvents {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Both registrations run in one task passed to enqueueWork, which defers it out of the
        // parallel setup phase onto the main thread.
        event.enqueueWork(() -> {
            MenuScreens.<MineralTesterMenu, MineralTesterScreen>m_96206_(
                ModMenuTypes.MINERAL_TESTER.get(),
                (menu, inventory, title) -> new MineralTesterScreen(menu, inventory, title)
            );
            MenuScreens.<DraftingTableMenu, DraftingTableScreen>m_96206_(
                ModMenuTypes.DRAFTING_TABLE.get(),
                (menu, inventory, title) -> new DraftingTableScreen(menu, inventory, title)
            );
        });
    }
}

/*
 * Registers menu types for the mineral tester and the drafting table.
 */
package com.valtatro.registry;

import com.valtatro.menu.DraftingTableMenu;
import com.valtatro.menu.MineralTesterMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
        DeferredRegister.create(ForgeRegistries.MENU_TYPES, "valtatro");

    /**
     * IForgeMenuType.create expects a factory that takes a window id, the player inventory and a
     * FriendlyByteBuf, so MineralTesterMenu needs a constructor of that shape. The buffer carries
     * extra data sent along when the menu is opened.
     */
    public static final RegistryObject<MenuType<MineralTesterMenu>> MINERAL_TESTER =
        MENU_TYPES.register("mineral_tester",
            () -> IForgeMenuType.create(MineralTesterMenu::new));

    public static final RegistryObject<MenuType<DraftingTableMenu>> DRAFTING_TABLE =
        MENU_TYPES.register("drafting_table",
            () -> IForgeMenuType.create(DraftingTableMenu::new));

}

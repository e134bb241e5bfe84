// Stand-in for Forge's NetworkHooks (not the real Forge): opens a menu screen for a server player.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class NetworkHooks {
    /** Closes the player's menu and opens the provider's menu under a new id; a client in this process builds its menu from the position sent and opens its screen. */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        if (player.m_9236_().f_46443_) return;
        player.closeContainer();
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = containerSupplier.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        player.containerMenu = menu;
        FriendlyByteBuf extraData = new FriendlyByteBuf().writeBlockPos(pos);
        // Opens the client screen directly; Forge sends an open-screen packet.
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.player != null) MenuScreens.create(menu.getType().create(id, player.m_150109_(), extraData), client, containerSupplier.m_5446_());
    }
}

// Stand-in for Forge's NetworkHooks (not the real Forge): opens a menu screen for a server player.
package net.minecraftforge.network;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public class NetworkHooks {
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        throw new UnsupportedOperationException();
    }
}

package com.valtatro.client;

import com.valtatro.worldgen.OreDepositManager;

import net.minecraft.client.Camera;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Pushes the fog back in ore deposit biomes.
 */
@Mod.EventBusSubscriber(modid = "valtatro", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientFogHandler {

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        Camera camera = event.getCamera();
        // Fog is changed only when the camera's entity is a LocalPlayer, and that binding also
        // supplies the level used for the biome lookup.
        if (!(camera.m_90592_() instanceof LocalPlayer player)) return;

        // Only modify fog when NOT underwater/lava (those have their own fog)
        if (camera.m_167685_() != FogType.NONE) return;

        BlockPos pos = camera.m_90588_();
        Holder<Biome> biome = player.m_9236_().m_204166_(pos);

        if (OreDepositManager.isValtatroDepositBiome(biome)) {
            // The far plane is 1.25 times the default, kept between 160 and 260. For example, 100
            // gives 160, 192 gives 240 and 240 gives 260.
            float defaultFarPlane = event.getFarPlaneDistance();
            // Scale the default far plane, capped at 260 blocks.
            float valtatroFarPlane = Math.min(defaultFarPlane * 1.25f, 260f);
            // Clamp to at least 160 blocks
            valtatroFarPlane = Math.max(valtatroFarPlane, 160f);

            // The near plane is fixed at 36 blocks whatever the default was.
            event.setNearPlaneDistance(36f);
            event.setFarPlaneDistance(valtatroFarPlane);
            // Forge applies the new near and far planes only when the event is cancelled, so
            // without this line both setters have no effect.
            event.setCanceled(true);
        }
    }
}

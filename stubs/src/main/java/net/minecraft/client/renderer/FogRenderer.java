// Stand-in for Minecraft's FogRenderer (not the real game): sets the fog planes for the camera, which Forge's RenderFog handlers may replace.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public class FogRenderer {
    /** Vanilla's planes for what the camera is in, then ViewportEvent.RenderFog: a handler that cancels it sets the planes used. */
    public static void setupFog(Camera camera, float renderDistance) {
        float near;
        float far;
        // Fixed planes; Minecraft widens them with fire resistance or water vision.
        switch (camera.m_167685_()) {
            case LAVA -> {
                near = 0.25F;
                far = 1.0F;
            }
            case WATER -> {
                near = -8.0F;
                far = 96.0F;
            }
            default -> {
                near = renderDistance - Math.max(4.0F, Math.min(renderDistance / 10.0F, 64.0F));
                far = renderDistance;
            }
        }
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(camera, near, far);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            near = event.getNearPlaneDistance();
            far = event.getFarPlaneDistance();
        }
        RenderSystem.setShaderFogStart(near);
        RenderSystem.setShaderFogEnd(far);
    }
}

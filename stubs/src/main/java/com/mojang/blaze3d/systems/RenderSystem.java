// Stand-in for Mojang's RenderSystem (not the real game): the render state that the recorded drawing reads (blending, shader colour, fog planes).
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static boolean blend;
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static float shaderFogStart;
    private static float shaderFogEnd = 1.0F;

    public static void enableBlend() {
        blend = true;
    }

    // Nothing is really drawn, so there is no blend function to set beyond blending on or off.
    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    /** The alpha the next draw is given: the shader colour's while blending, else opaque. */
    public static float drawAlpha() {
        return blend ? shaderColor[3] : 1.0F;
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }
}

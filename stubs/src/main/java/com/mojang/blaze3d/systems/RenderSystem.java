// Stand-in for Minecraft's render state (stubs/): shader colour and blend settings kept as plain state, nothing is drawn.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

public final class RenderSystem {
    private static final float[] shaderColor = {1F, 1F, 1F, 1F};
    private static boolean blend;
    private static GlStateManager.SourceFactor srcFactor = GlStateManager.SourceFactor.ONE;
    private static GlStateManager.DestFactor dstFactor = GlStateManager.DestFactor.ZERO;
    private static int blendEquation = 0x8006; // GL_FUNC_ADD

    private RenderSystem() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        srcFactor = src;
        dstFactor = dst;
    }

    public static void blendEquation(int mode) {
        blendEquation = mode;
    }
}

// Stand-in for Minecraft's render state (stubs/): blend function and equation kept as plain state, nothing is drawn.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

public final class RenderSystem {
    private static GlStateManager.SourceFactor srcFactor = GlStateManager.SourceFactor.ONE;
    private static GlStateManager.DestFactor dstFactor = GlStateManager.DestFactor.ZERO;
    private static int blendEquation = 0x8006; // GL_FUNC_ADD

    private RenderSystem() {
    }

    /**
     * Ignores the colour, while Minecraft stores it for later draws.
     */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    /**
     * No-op here; Minecraft enables GL blending.
     */
    public static void enableBlend() {
    }

    public static void disableBlend() {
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

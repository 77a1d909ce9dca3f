/*
 * Names the mod's loading-screen textures as resource locations under the stextras namespace, all
 * built by tex from one base folder.
 */
package org.dorlanor.stextras.client.loadingScreen;

import net.minecraft.resources.ResourceLocation;

public final class loadingScreen {
    public static final String MOD_ID = "stextras";
    public static final String BASE_PATH = "textures/loadingscreen/";

    private loadingScreen() {
    }
    public static final ResourceLocation MOJANGSTUDIOS  = tex("mojangstudios.png");
    public static final ResourceLocation MOJANK = tex("mojank.png");
    public static final ResourceLocation PROGRESSBAR = tex("progressbar.png");
    public static final ResourceLocation EMPTY = tex("empty.png");
    public static final ResourceLocation LOGO_LIGHT = tex("logo_light.png");

    public static final ResourceLocation IMAGE = tex("image.png");
    public static final ResourceLocation IMAGE_ANIMATED = tex("image.gif");

    public static final ResourceLocation PROGRESSBAR_BACKGROUND = tex("progressbar_background.png");

    /**
     * Prefixes BASE_PATH, so tex("image.png") gives stextras:textures/loadingscreen/image.png. The
     * two strings above are compile-time constants, so they are set before the fields call tex.
     */
    public static ResourceLocation tex(String fileName) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, BASE_PATH + fileName);
    }
}

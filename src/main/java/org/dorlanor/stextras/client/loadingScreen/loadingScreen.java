package org.dorlanor.stextras.client.loadingScreen;

import net.minecraft.class_2960;

/**
 * Texture ids used by the loading screen.
 */
public final class loadingScreen {
    public static final String MOD_ID = "stextras";
    public static final String BASE_PATH = "textures/loadingscreen/";

    private loadingScreen() {
    }
    public static final class_2960 MOJANGSTUDIOS  = tex("mojangstudios.png");
    public static final class_2960 MOJANK = tex("mojank.png");
    public static final class_2960 PROGRESSBAR = tex("progressbar.png");
    public static final class_2960 EMPTY = tex("empty.png");
    public static final class_2960 LOGO_LIGHT = tex("logo_light.png");

    public static final class_2960 IMAGE = tex("image.png");
    public static final class_2960 IMAGE_ANIMATED = tex("image.gif");

    public static final class_2960 PROGRESSBAR_BACKGROUND = tex("progressbar_background.png");

    /**
     * Joins MOD_ID with BASE_PATH and the file name. For example, tex("image.png") gives namespace
     * "stextras" and path "textures/loadingscreen/image.png".
     */
    public static class_2960 tex(String fileName) {
        return class_2960.method_60655(MOD_ID, BASE_PATH + fileName);
    }
}

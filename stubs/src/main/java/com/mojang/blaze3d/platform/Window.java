// Stand-in for Minecraft's game window (stubs/): only the GUI-scaled size screens lay themselves out in.
package com.mojang.blaze3d.platform;

public final class Window {
    private int guiScaledWidth = 427;
    private int guiScaledHeight = 240;

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}

// Stand-in for Tensura's GUI helpers (stubs/): hover tests, short numbers, text with a hover tooltip, screen fade switch (no fade here).
package io.github.manasmods.tensura.util.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RenderHelper {
    private RenderHelper() {
    }

    /** The next opened Tensura screen appears at once instead of fading in. */
    public static void cancelFadeScreen() {
    }

    public static boolean mouseOver(double mouseX, double mouseY, double x1, double x2, double y1, double y2) {
        return mouseX >= x1 && mouseX <= x2 && mouseY >= y1 && mouseY <= y2;
    }

    /** 999 -> "999", 1234 -> "1.2K", 2500000 -> "2.5M". */
    public static String getShortenedNumber(double value) {
        String[] units = {"", "K", "M", "B", "T"};
        int unit = 0;
        double shown = value;
        while (Math.abs(shown) >= 1000.0 && unit < units.length - 1) {
            shown /= 1000.0;
            unit++;
        }
        if (unit == 0) return String.valueOf((long) Math.floor(shown));
        return String.format(java.util.Locale.ROOT, "%.1f%s", Math.floor(shown * 10.0) / 10.0, units[unit]);
    }

    public static void drawTextWithTooltip(GuiGraphics graphics, Font font, String text, int x, int y, int color,
                                           int mouseX, int mouseY, Component tooltip, Screen screen) {
        graphics.drawString(font, text, x, y, color, false);
        if (mouseOver(mouseX, mouseY, x, x + font.width(text), y, y + font.lineHeight)) screen.setTooltipForNextRenderPass(tooltip);
    }
}

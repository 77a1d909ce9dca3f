// Stand-in for Minecraft's GUI (stubs/): places a tooltip beside the mouse, kept inside the screen.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class DefaultTooltipPositioner {
    public static final DefaultTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    private DefaultTooltipPositioner() {
    }

    public Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight) {
        Vector2i pos = new Vector2i(mouseX, mouseY).add(12, -12);
        if (pos.x + tooltipWidth > screenWidth) {
            pos.x = Math.max(pos.x - 24 - tooltipWidth, 4);
        }
        int height = tooltipHeight + 3;
        if (pos.y + height > screenHeight) {
            pos.y = screenHeight - height;
        }
        return pos;
    }
}

// Stand-in for Minecraft's GUI (stubs/): the entity preview helper; records the entity drawn in a box.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale,
                                                           float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        graphics.record("entity", x1, y1, x2 - x1, y2 - y1, entity.getName().getString() + " scale=" + scale, -1);
    }
}

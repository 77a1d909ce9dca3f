// Stand-in for Tensura's GUI (stubs/): a textured button whose label is its tooltip; hovered frame sits below the normal one.
package io.github.manasmods.tensura.client.screen.widgets;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SimpleButton extends Button {
    private final ResourceLocation texture;
    private final ResourceLocation hoveredTexture;

    public SimpleButton(int x, int y, int width, int height, ResourceLocation texture, ResourceLocation hoveredTexture,
                        Component tooltip, Button.OnPress onPress) {
        super(x, y, width, height, tooltip, onPress);
        this.texture = texture;
        this.hoveredTexture = hoveredTexture;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (isHovered && hoveredTexture != null) {
            graphics.blit(hoveredTexture, getX(), getY(), 0.0F, 0.0F, width, height, width, height);
        } else if (texture != null) {
            graphics.blit(texture, getX(), getY(), 0.0F, isHovered ? height : 0.0F, width, height, width, height * 2);
        }
        graphics.widget("button", getX(), getY(), width, height, getMessage());
        if (isHovered) {
            graphics.renderTooltip(net.minecraft.client.Minecraft.getInstance().font, getMessage(), mouseX, mouseY);
        }
    }
}

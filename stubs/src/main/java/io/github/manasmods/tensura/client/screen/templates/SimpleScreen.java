// Stand-in for Tensura's GUI (stubs/): a screen with a centred panel (guiLeft/guiTop, imageWidth x imageHeight) drawn by renderBackground.
package io.github.manasmods.tensura.client.screen.templates;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class SimpleScreen extends Screen {
    protected int imageWidth;
    protected int imageHeight;
    protected int guiLeft;
    protected int guiTop;
    protected boolean shouldRenderWidgets = true;
    protected boolean shouldFade = true;

    protected SimpleScreen(Component title, int imageWidth, int imageHeight) {
        super(title);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void init() {
        guiLeft = (width - imageWidth) / 2;
        guiTop = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        if (shouldRenderWidgets) {
            renderWidgets(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables()) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

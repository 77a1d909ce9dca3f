// Stand-in for Tensura's GUI (stubs/): the main status screen (menu tabs, settings tab, race stats, reset counter).
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class MainScreen extends SimpleScreen {
    /** Screen index of this screen in ScreenHelper's menu tabs. */
    public static final int INDEX = 4;

    protected final ResourceLocation BACKGROUND;
    protected final ResourceLocation SETTINGS;

    public MainScreen() {
        super(Component.translatable("tensura.main_menu"), 256, 162);
        this.BACKGROUND = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/main/main_gui.png");
        this.SETTINGS = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/settings_tab_button.png");
    }

    @Override
    protected void init() {
        super.init();
        for (SimpleButton tab : ScreenHelper.getMenuTabs(INDEX, guiLeft, guiTop)) {
            addRenderableWidget(tab);
        }
        // The settings tab is the right-most tab (24x21); Tensura's settings screen is not part of the host.
        addRenderableWidget(new SimpleButton(guiLeft + 202, guiTop + 2, 24, 21, SETTINGS, null,
                Component.translatable("tensura.main_menu.settings"), button -> ScreenHelper.clicked()));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(BACKGROUND, guiLeft, guiTop, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
        renderRaceStats(graphics, mouseX, mouseY);
        graphics.drawString(font, getResetCounterProgress(), guiLeft + 13, guiTop + imageHeight + 4, 0xFFFFFF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }

    protected void renderRaceStats(GuiGraphics graphics, int mouseX, int mouseY) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        Optional<ManasRaceInstance> race = RaceAPI.getRaceFrom(player).getRace();
        graphics.drawString(font, race.map(r -> r.getDisplayName().getString()).orElse("-"), guiLeft + 95, guiTop + 36, 0xFFFFFF);
    }

    protected Component getResetCounterProgress() {
        LocalPlayer player = Minecraft.getInstance().player;
        int resets = player == null ? 0 : TensuraStorages.getPlayerDataFrom(player).getResetCounter();
        return Component.translatable("tensura.main_menu.reset_counter", resets);
    }
}

// Stand-in for Tensura's GUI helpers (stubs/): the main menu's tabs by index, opening screens, click sounds.
package io.github.manasmods.tensura.util.client;

import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class ScreenHelper {
    public static final int MAIN = 4;
    private static final Map<Integer, Supplier<Screen>> SCREENS = new LinkedHashMap<>();

    static {
        SCREENS.put(MAIN, MainScreen::new);
    }

    private ScreenHelper() {
    }

    public static void openScreen(int index) {
        Supplier<Screen> screen = SCREENS.get(index);
        if (screen != null) openScreen(screen.get());
    }

    public static void openScreen(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    public static void clicked() {
        host.Host.print("sound", "minecraft:ui.button.click");
    }

    public static void clicked(Holder<SoundEvent> sound, Runnable action) {
        host.Host.print("sound", sound.value().getLocation().toString());
        action.run();
    }

    private static ResourceLocation tabIcon(int index) {
        return ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/tabs/tab_" + (index < 0 ? "m" + -index : index) + ".png");
    }

    /** One tab button per known screen except the current one, in a row above the window. */
    public static List<SimpleButton> getMenuTabs(int current, int guiLeft, int guiTop) {
        List<SimpleButton> tabs = new ArrayList<>();
        int x = guiLeft;
        for (int index : SCREENS.keySet()) {
            if (index != current) {
                tabs.add(new SimpleButton(x, guiTop - 21, 24, 21, tabIcon(index), null,
                        Component.translatable("tensura.menu_tab." + index), button -> openScreen(index)));
            }
            x += 26;
        }
        return tabs;
    }

    public static void renderTabIcon(GuiGraphics graphics, Screen screen, int tab, int guiLeft, int guiTop, int mouseX, int mouseY) {
        graphics.blit(tabIcon(tab), guiLeft, guiTop - 21, 0.0F, 0.0F, 24, 21, 24, 21);
    }
}

// Stand-in for the mod's host program (stubs/): the client half's host actions (keys, screens, mouse).
package host;

import static host.ExampleHost.ACTIONS;

import com.mojang.blaze3d.platform.InputConstants;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.dorlanor.stextras.client.screen.elementalScreen.ElementalScreen;

final class ClientActions {
    private static final String[] KEY_SLOTS = {"one", "two", "three"};
    /** Where the mouse is, in GUI coordinates; screens are drawn with it there. */
    private static int mouseX = -1;
    private static int mouseY = -1;

    private ClientActions() {
    }

    static void register() {
        ACTIONS.put("key", (h, a) -> {
            String name = a[1].matches("[123]") ? "key.stextras.config_command_" + KEY_SLOTS[a[1].charAt(0) - '1'] : a[1];
            KeyMapping key = KeyMappingRegistry.find(name);
            if (key == null) {
                Host.print("host", "no key mapping " + name);
                return;
            }
            key.click();
            Host.print("host", "pressed " + name);
        });
        ACTIONS.put("open", (h, a) -> {
            switch (a[1]) {
                case "main" -> h.client.setScreen(new MainScreen());
                case "elemental" -> h.client.setScreen(new ElementalScreen());
                case "reincarnation" -> h.client.setScreen(new ReincarnationScreen(
                        new ReincarnationMenu(1, h.client.player.getInventory()), h.client.player.getInventory(),
                        Component.translatableWithFallback("tensura.reincarnation_menu.title", "Reincarnation")));
                default -> Host.print("host", "open main|elemental|reincarnation");
            }
            printScreen(h.client);
        });
        ACTIONS.put("close", (h, a) -> {
            if (h.client.screen != null) h.client.screen.onClose();
            Host.print("host", "screen: " + (h.client.screen == null ? "none" : h.client.screen.getClass().getSimpleName()));
        });
        ACTIONS.put("screen", (h, a) -> printScreen(h.client));
        ACTIONS.put("hover", (h, a) -> {
            mouseX = Integer.parseInt(a[1]);
            mouseY = Integer.parseInt(a[2]);
            boolean any = false;
            for (GuiGraphics.Drawn d : draw(h.client)) {
                if (d.kind().equals("tooltip")) {
                    Host.print("screen", d.toString());
                    any = true;
                }
            }
            if (!any) Host.print("screen", "no tooltip at " + mouseX + "," + mouseY);
        });
        ACTIONS.put("shift", (h, a) -> {
            boolean down = a.length < 2 || a[1].equals("on");
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, down);
            Host.print("host", "shift " + (down ? "held" : "released"));
        });
        ACTIONS.put("click", (h, a) -> {
            if (h.client.screen == null) {
                Host.print("host", "no screen is open");
                return;
            }
            if (a.length == 3 && a[1].matches("-?\\d+") && a[2].matches("-?\\d+")) {
                click(h.client, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                return;
            }
            String label = ExampleHost.rest(a, 1);
            GuiGraphics.Drawn target = find(draw(h.client), label);
            if (target == null) {
                Host.print("host", "nothing labelled '" + label + "' on the screen");
                return;
            }
            click(h.client, target.x() + target.width() / 2, target.y() + target.height() / 2);
        });
    }

    /** The button or text with that label, else the smallest texture whose name holds it (spaces as _). */
    private static GuiGraphics.Drawn find(List<GuiGraphics.Drawn> drawn, String label) {
        for (GuiGraphics.Drawn d : drawn) {
            if ((d.kind().equals("button") || d.kind().equals("text")) && d.text().strip().equalsIgnoreCase(label)) return d;
        }
        String wanted = label.toLowerCase(Locale.ROOT);
        GuiGraphics.Drawn best = null;
        for (GuiGraphics.Drawn d : drawn) {
            String text = d.text().toLowerCase(Locale.ROOT);
            if (d.kind().equals("texture") && text.contains(wanted.replace(' ', '_')) && (best == null || d.width() * d.height() < best.width() * best.height())) best = d;
        }
        return best;
    }

    private static void click(Minecraft client, int x, int y) {
        mouseX = x;
        mouseY = y;
        var screen = client.screen;
        // The screen gets the press and the release at once, both with the left button (0) and no
        // tick between them, unlike Minecraft, where they arrive as separate mouse events.
        boolean taken = screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
        Host.print("host", "clicked " + x + "," + y + (taken ? "" : " (nothing there)") + "; screen: "
                + (client.screen == null ? "none" : client.screen.getClass().getSimpleName()));
    }

    private static List<GuiGraphics.Drawn> draw(Minecraft client) {
        GuiGraphics graphics = new GuiGraphics(client);
        if (client.screen != null) client.screen.renderWithTooltip(graphics, mouseX, mouseY, 0f);
        return graphics.drawn();
    }

    private static void printScreen(Minecraft client) {
        if (client.screen == null) {
            Host.print("screen", "no screen is open");
            return;
        }
        Host.print("screen", client.screen.getClass().getSimpleName() + " \"" + client.screen.getTitle().getString() + "\"");
        int particles = 0;
        for (GuiGraphics.Drawn d : draw(client)) {
            if (d.kind().equals("fill")) continue;
            if (d.text().contains("textures/particle/")) {
                particles++;
            } else {
                Host.print("screen", d.kind().equals("text") ? d + String.format("  #%06X", d.color() & 0xFFFFFF) : d.toString());
            }
        }
        if (particles > 0) Host.print("screen", particles + " particle sprites");
    }
}

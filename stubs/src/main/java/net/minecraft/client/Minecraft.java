// Stand-in for Minecraft's client (stubs/): the client half's state (player, level, open screen, key mappings) and its tick.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.Window;

import dev.architectury.event.events.client.ClientTickEvent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public Screen screen;
    private final Window window = new Window();
    private final ClientPacketListener connection = new ClientPacketListener();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    /** The client; made on first use with the host's run folder as game directory. */
    public static Minecraft getInstance() {
        if (instance == null) {
            new Minecraft(host.Host.runDir().toFile());
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: CLIENT_PRE listeners, the open screen and the level tick, CLIENT_POST listeners, then a frame of the level. */
    public void tick() {
        ClientTickEvent.CLIENT_PRE.invoker().tick(this);
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            level.tickEntities();
        }
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
        if (level != null) {
            levelRenderer.renderLevel();
        }
    }
}

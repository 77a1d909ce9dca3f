/*
 * Registers three key mappings, which start unbound, under one category, and after each client
 * tick turns every press of them into a packet to the server. The packet carries slot 1, 2 or 3 to
 * match the key. Nothing is sent until init has registered both the keys and the tick listener.
 */
package org.dorlanor.stextras.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.dorlanor.stextras.net.C2S.RunConfiguredKeyCommandPacket;

public final class STKeybinds {
    private static final String CATEGORY = "key.categories.stextras";

    private static final KeyMapping KEY_ONE = create("key.stextras.config_command_one");
    private static final KeyMapping KEY_TWO = create("key.stextras.config_command_two");
    private static final KeyMapping KEY_THREE = create("key.stextras.config_command_three");

    private STKeybinds() {
    }

    public static void init() {
        KeyMappingRegistry.register(KEY_ONE);
        KeyMappingRegistry.register(KEY_TWO);
        KeyMappingRegistry.register(KEY_THREE);

        ClientTickEvent.CLIENT_POST.register(STKeybinds::clientTick);
    }

    /**
     * Each key starts bound to InputConstants.UNKNOWN, so it does nothing until the player assigns
     * a key in the controls screen.
     */
    private static KeyMapping create(String name) {
        return new KeyMapping(
                name,
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                CATEGORY
        );
    }

    private static void clientTick(Minecraft minecraft) {
        // No packet is sent while there is no player or level.
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        handleKey(KEY_ONE, 1);
        handleKey(KEY_TWO, 2);
        handleKey(KEY_THREE, 3);
    }

    private static void handleKey(KeyMapping key, int slot) {
        // consumeClick returns true once per queued press, so two presses within one tick send two
        // packets.
        while (key.consumeClick()) {
            RunConfiguredKeyCommandPacket.sendToServer(slot);
        }
    }
}

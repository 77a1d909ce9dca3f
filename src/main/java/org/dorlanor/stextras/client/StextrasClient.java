/*
 * On its first call, loads the client config from the Minecraft instance, registers the keybinds,
 * then runs the registry's client setup; later calls return at once.
 */
package org.dorlanor.stextras.client;

import net.minecraft.client.Minecraft;

import org.dorlanor.stextras.client.config.STExtrasClientConfig;
import org.dorlanor.stextras.registary.STExtraRegistry;

public final class StextrasClient {
    private static boolean initialized;

    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;

        STExtrasClientConfig.init(Minecraft.getInstance());

        STKeybinds.init();

        STExtraRegistry.clientInit();
    }

    private StextrasClient() {
    }
}

/*
 * Initializes client-side pieces once. The first call to init loads the client config and runs the
 * registry's client setup, and later calls return immediately.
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
        STExtraRegistry.clientInit();
    }

    private StextrasClient() {
    }
}

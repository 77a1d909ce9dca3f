package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.ConfigRegistry;

/**
 * Patches Tensura's own config values at start-up, keeping what it applied in
 * {@link TensuraConfigPatcherStateConfig} so that later user edits are not overwritten. This
 * version of the module carries no patches.
 */
public final class TensuraConfigPatcher {
    public static void init() {
        ConfigRegistry.getConfig(TensuraConfigPatcherStateConfig.class);
    }

    private TensuraConfigPatcher() {
    }
}

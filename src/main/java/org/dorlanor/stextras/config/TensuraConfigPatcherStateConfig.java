/*
 * Holds no fields of its own, filed under stextras beside the mod's other configs.
 */
package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * State kept by TensuraConfigPatcher between starts.
 */
public class TensuraConfigPatcherStateConfig extends ManasConfig {
    @Override
    public String getFileName() {
        return "stextras/tensura_config_patcher_state";
    }
}

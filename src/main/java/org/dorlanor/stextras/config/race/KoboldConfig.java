/*
 * Has no settings yet; its file sits under stextras/race with the other race configs.
 */
package org.dorlanor.stextras.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * Settings of the Kobold race.
 */
public class KoboldConfig extends ManasConfig {
    @Override
    public String getFileName() {
        return "stextras/race/kobold_config";
    }
}

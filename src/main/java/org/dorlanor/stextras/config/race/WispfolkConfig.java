/*
 * Has no settings of its own yet; its file sits under stextras/race with the other race configs.
 */
package org.dorlanor.stextras.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * Settings of the Wispfolk race.
 */
public class WispfolkConfig extends ManasConfig {
    @Override
    public String getFileName() {
        return "stextras/race/wispfolk_config";
    }
}

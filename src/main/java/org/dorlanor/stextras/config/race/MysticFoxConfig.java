package org.dorlanor.stextras.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * Settings of the Mystic Fox race.
 */
public class MysticFoxConfig extends ManasConfig {
    @Override
    public String getFileName() {
        return "stextras/race/mystic_fox_config";
    }
}

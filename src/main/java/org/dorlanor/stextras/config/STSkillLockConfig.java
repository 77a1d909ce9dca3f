/*
 * A config with no settings yet, filed under the mod's stextras config folder.
 */
package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * Skill lock settings.
 */
public class STSkillLockConfig extends ManasConfig {
    @Override
    public String getFileName() {
        return "stextras/skill_lock_config";
    }
}

/*
 * Has no settings yet; its file sits under stextras/ability/skill beside the intrinsic config.
 */
package org.dorlanor.stextras.config.ability.skill;

import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * Settings of the mod's unique skills.
 */
public class STExtrasUniqueSkillConfig extends ManasConfig {
    @Override
    public String getFileName() {
        return "stextras/ability/skill/unique_config";
    }
}

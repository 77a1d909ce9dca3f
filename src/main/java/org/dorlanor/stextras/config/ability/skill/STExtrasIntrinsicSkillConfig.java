/*
 * Has no settings of its own yet; its file sits under stextras/ability/skill beside the unique
 * config.
 */
package org.dorlanor.stextras.config.ability.skill;

import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * Settings of the mod's intrinsic skills.
 */
public class STExtrasIntrinsicSkillConfig extends ManasConfig {
    @Override
    public String getFileName() {
        return "stextras/ability/skill/intrinsic_config";
    }
}

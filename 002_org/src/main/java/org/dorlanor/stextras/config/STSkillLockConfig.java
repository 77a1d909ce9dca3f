package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * Skill lock settings.
 */
public class STSkillLockConfig extends ManasConfig {
    @Comment("If true, players may lock their own skills; skills already locked stay locked either way.")
    public boolean enabled = true;

    @Comment("How many skills a player may lock; a negative value means no limit.")
    public int maxLockedSkills = -1;

    @Override
    public String getFileName() {
        return "stextras/skill_lock_config";
    }
}

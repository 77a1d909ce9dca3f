// Stand-in for Tensura (stubs/): Tensura's base skill config (config/tensura/skill_config.json).
package io.github.manasmods.tensura.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;

public class SkillConfig extends ManasConfig {
    public Mastery Mastery = new Mastery();

    @Override
    public String getFileName() {
        return "tensura/skill_config";
    }

    public static class Mastery extends ManasSubConfig {
        @Comment("Ticks a skill must be held for each mastery point.")
        public int masteryHoldTick = 100;
    }
}

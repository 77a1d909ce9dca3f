// Stand-in for Tensura (stubs/): shortcuts over an entity's skill storage.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;

public final class SkillUtils {
    private SkillUtils() {
    }

    public static ManasSkillInstance getSkillOrNull(LivingEntity entity, ManasSkill skill) {
        if (skill == null) return null;
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).orElse(null);
    }

    public static boolean isSkillToggled(LivingEntity entity, ManasSkill skill) {
        ManasSkillInstance instance = getSkillOrNull(entity, skill);
        return instance != null && instance.isToggled();
    }

    public static boolean isSkillMastered(LivingEntity entity, ManasSkill skill) {
        ManasSkillInstance instance = getSkillOrNull(entity, skill);
        return instance != null && instance.isMastered(entity);
    }
}

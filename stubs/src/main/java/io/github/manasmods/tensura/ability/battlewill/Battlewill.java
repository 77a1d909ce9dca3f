// Stand-in for Tensura (stubs/): a battlewill art (aura-powered melee technique) that hits the nearest entity in reach.
package io.github.manasmods.tensura.ability.battlewill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import net.minecraft.world.entity.LivingEntity;

import java.util.Comparator;

public class Battlewill extends TensuraSkill {
    /** Hits the nearest other living entity within reach blocks; returns whether one was hit. */
    protected boolean strike(ManasSkillInstance instance, LivingEntity entity, int mode, double reach, float damage) {
        LivingEntity target = entity.level().getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(reach),
                        other -> other != entity && other.isAlive() && other.distanceToSqr(entity) <= reach * reach)
                .stream().min(Comparator.comparingDouble(other -> other.distanceToSqr(entity))).orElse(null);
        if (target == null) return false;
        target.hurt(createSource(instance, entity, TensuraDamageTypes.BATTLEWILL, mode), damage);
        return true;
    }
}

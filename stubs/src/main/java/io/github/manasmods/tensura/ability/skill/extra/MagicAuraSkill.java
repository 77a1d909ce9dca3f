// Stand-in for Tensura (stubs/): Magic Aura; on press it pays magicule and hits the nearest entity with aura damage.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import net.minecraft.world.entity.LivingEntity;

import java.util.Comparator;

public class MagicAuraSkill extends Skill {
    public MagicAuraSkill() {
        super(SkillType.EXTRA);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 100.0;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (isOutOfEnergy(entity, instance, mode, 1.0F)) return;
        entity.level().getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(4.0), other -> other != entity && other.isAlive())
                .stream().min(Comparator.comparingDouble(other -> other.distanceToSqr(entity)))
                .ifPresent(target -> target.hurt(createSource(instance, entity, TensuraDamageTypes.MAGIC_AURA, mode), 10.0F));
        instance.addMasteryPoint(entity);
    }
}

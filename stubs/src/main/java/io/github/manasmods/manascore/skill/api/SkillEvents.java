// Stand-in for ManasCore (stubs/): skill events; DamagingHandler.onLivingHurt fires the damage ones, ManasSkillInstance the mastered one.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public interface SkillEvents {
    Event<SkillDamageCalculation> SKILL_DAMAGE_PRE_CALCULATION = EventFactory.createEventResult();
    Event<SkillDamageCalculation> SKILL_DAMAGE_CALCULATION = EventFactory.createEventResult();

    /** Fired when a skill instance reaches its max mastery. */
    Event<SkillMastered> SKILL_MASTERED = EventFactory.createLoop();

    @FunctionalInterface
    interface SkillMastered {
        void mastered(ManasSkillInstance instance, LivingEntity owner);
    }

    @FunctionalInterface
    interface SkillDamageCalculation {
        EventResult calculate(Skills storage, LivingEntity entity, DamageSource source, Changeable<Float> amount);
    }
}

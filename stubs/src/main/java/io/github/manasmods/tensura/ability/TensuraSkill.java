// Stand-in for Tensura (stubs/): a Tensura ability: energy costs per mode, mode ids, hold interruption and damage sources it makes.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public class TensuraSkill extends ManasSkill implements SkillStorage.HeldInterrupt {
    public TensuraSkill() {
    }

    @Override
    public ManasSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    public String getModeId(ManasSkillInstance instance, int mode) {
        return "default";
    }

    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        return 72000;
    }

    @Override
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    /** The mode's aura and magicule costs times the multiplier; pays them when there is enough. */
    public boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode, float multiplier) {
        double aura = getAuraCost(entity, instance, mode) * multiplier;
        double magicule = getMagiculeCost(entity, instance, mode) * multiplier;
        return this.isOutOfEnergy(entity, instance, aura, magicule);
    }

    public boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, double auraCost, double magiculeCost) {
        return EnergyHelper.isOutOfEnergy(entity, auraCost, magiculeCost);
    }

    /** A damage source of the given type caused by the entity through this skill (element from the type). */
    public DamageSource createSource(ManasSkillInstance instance, LivingEntity entity, ResourceKey<DamageType> type, int mode) {
        DamageSource source = TensuraDamageTypes.getEntityDamageSource(entity.level(), type, entity);
        source.tensura$setAbilityInstance(instance);
        return source;
    }
}

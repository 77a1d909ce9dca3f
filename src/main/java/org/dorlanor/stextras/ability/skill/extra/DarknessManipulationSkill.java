/*
 * Darkness Manipulation extra skill: a toggled passive that multiplies the holder's darkness
 * elemental boost, plus a held ability that pulses a damaging darkness field around the caster.
 * Toggling on, and every tick while toggled, switches off the registered stextras
 * darkness_domination skill, so the two are not left toggled together. While the key is held on
 * the server, onHeld does the timing: energy checks and damage every 20 ticks, particles every 5
 * ticks, and mastery points on the shared hold interval. deactivate sets a cooldown when the hold
 * times out or is released after at least one tick.
 */
package org.dorlanor.stextras.ability.skill.extra;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.dorlanor.stextras.config.ability.skill.STExtrasExtraSkillConfig;
import org.jetbrains.annotations.Nullable;

public class DarknessManipulationSkill extends Skill {
    /**
     * Read once when the class loads; every tuning value below comes from this object.
     */
    public static final STExtrasExtraSkillConfig.DarknessManipulation CONFIG =
            ConfigRegistry.getConfig(STExtrasExtraSkillConfig.class).DarknessManipulation;

    /**
     * Looked up in the skill registry at call time; if nothing is registered under this id,
     * disableDarknessDomination does nothing.
     */
    private static final ResourceLocation DARKNESS_DOMINATION = ResourceLocation.fromNamespaceAndPath("stextras", "darkness_domination");

    public DarknessManipulationSkill() {
        super(SkillType.EXTRA);
    }

    @Nullable
    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("stextras", "textures/skill/extra/darkness_manipulation.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return CONFIG.acquiring_magicule_cost;
    }

    @Override
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return CONFIG.learn_point_requirement;
    }

    @Override
    public int getMaxMastery() {
        return CONFIG.max_mastery;
    }

    @Override
    public boolean checkAcquiringRequirement(Player player, double ep) {
        // Acquirable once the player's darkness spirit level id is at least 1; the EP argument is
        // not checked.
        return TensuraStorages.getSpiritFrom(player).getSpiritLevelId(Element.DARKNESS) >= 1;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return CONFIG.magicule_cost_per_second;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        // Refuses toggling only while mastery is negative, so an instance at zero mastery or above
        // can be toggled.
        return instance.getMastery() >= 0;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Domination is turned off first, through its own onToggleOff, before this skill's
        // multiplier is applied.
        disableDarknessDomination(entity);
        AttributeHelper.multiplyElementalBoost(entity, TensuraAttributes.DARKNESS_BOOST, CONFIG.manipulation_boost);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Removes the same CONFIG.manipulation_boost multiplier that onToggleOn applied.
        AttributeHelper.removeElementalMultiplier(entity, TensuraAttributes.DARKNESS_BOOST, CONFIG.manipulation_boost);
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled();
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity living) {
        // Repeated every tick so that domination is switched off again if it gets toggled on while
        // this skill stays toggled.
        disableDarknessDomination(living);
    }

    @Override
    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        // Seconds to ticks, with a floor of one second: max_hold_time 10 gives 200 ticks, and 0 or
        // a negative value gives 20.
        return Math.max(1, CONFIG.max_hold_time) * 20;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The client only keeps the hold going; energy, damage, mastery and cooldown are all
        // handled on the server.
        if (entity.level().isClientSide()) {
            return true;
        }

        // Reaching the time limit ends the hold with a forced cooldown.
        if (heldTicks >= this.getMaxHeldTime(instance, entity)) {
            this.deactivate(instance, entity, mode, true);
            return false;
        }

        // Energy is checked once per second, including tick 0 before the swing and sound; running
        // out ends the hold with forceCooldown false, so no cooldown is set.
        if (heldTicks % 20 == 0 && EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            this.deactivate(instance, entity, mode, false);
            return false;
        }

        // Skipping tick 0 means the first mastery point arrives after one full masteryHoldTick
        // interval.
        if (heldTicks > 0 && heldTicks % BASE_CONFIG.Mastery.masteryHoldTick == 0) {
            instance.addMasteryPoint(entity);
        }

        // Cast feedback plays only on the first server tick of the hold.
        if (heldTicks == 0) {
            entity.swing(InteractionHand.MAIN_HAND, true);
            playDarknessCast(entity, 0.8F, 1.05F);
        }

        applyDarknessField(instance, entity, heldTicks, mode);
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        deactivate(instance, entity, mode, heldTicks > 0);
    }

    /**
     * Turns darkness_domination off only when it is registered, the entity has it and it is
     * toggled; onToggleOff runs before the flag is cleared so that its teardown happens.
     */
    private static void disableDarknessDomination(LivingEntity entity) {
        ManasSkill darknessDomination = SkillAPI.getSkillRegistry().get(DARKNESS_DOMINATION);
        if (darknessDomination == null) {
            return;
        }

        ManasSkillInstance dominationInstance = SkillUtils.getSkillOrNull(entity, darknessDomination);
        if (dominationInstance != null && dominationInstance.isToggled()) {
            dominationInstance.onToggleOff(entity);
            dominationInstance.setToggled(false);
        }
    }

    private void applyDarknessField(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        Level level = entity.level();
        // The radius has a floor of 0.5 blocks and is squared once, so that candidates can be
        // compared by squared distance.
        double radius = Math.max(0.5D, CONFIG.field_radius);
        double radiusSqr = radius * radius;

        // Particles appear every 5 ticks, four times a second; damage is applied only on the
        // 20-tick pulse below.
        if (heldTicks % 5 == 0) {
            spawnFieldParticles(level, entity, radius);
        }

        if (heldTicks % 20 != 0) {
            return;
        }

        // Inflating the bounding box by the radius gathers a cube of candidates, and isValidTarget
        // trims it to a sphere: with radius 3, only targets at squared distance 9 or less are hit.
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                entity.getBoundingBox().inflate(radius),
                candidate -> this.isValidTarget(entity, candidate, radiusSqr)
        )) {
            this.dealDarknessDamage(instance, entity, target, mode, this.getFieldDamage(instance, entity));
        }
    }

    private boolean isValidTarget(LivingEntity source, LivingEntity target, double radiusSqr) {
        // Excludes the caster, dead or spectating entities, and anything allied to the caster.
        if (target == source || !target.isAlive() || target.isSpectator() || target.isAlliedTo(source)) {
            return false;
        }

        // Players with instabuild, meaning creative mode, are never targeted.
        if (target instanceof Player player && player.getAbilities().instabuild) {
            return false;
        }

        // Targets with darkness attack resistance or nullification toggled are skipped entirely.
        if (hasDarknessResistance(target)) {
            return false;
        }

        return target.distanceToSqr(source) <= radiusSqr;
    }

    private static boolean hasDarknessResistance(LivingEntity target) {
        return SkillUtils.isSkillToggled(target, ResistanceSkills.DARKNESS_ATTACK_RESISTANCE.get())
                || SkillUtils.isSkillToggled(target, ResistanceSkills.DARKNESS_ATTACK_NULLIFICATION.get());
    }

    private static boolean isDarknessDamageBlocked(LivingEntity target, DamageSource damageSource) {
        // Blocks the hit only when the source counts as dark damage and the target has one of the
        // two resistances toggled; this repeats the target filter at the moment of the hit.
        return TensuraDamageHelper.isDarkDamage(damageSource) && hasDarknessResistance(target);
    }

    private void dealDarknessDamage(ManasSkillInstance instance, LivingEntity source, LivingEntity target, int mode, float damage) {
        DamageSource damageSource = this.createSource(instance, source, TensuraDamageTypes.DARKNESS_ELEMENTAL, mode);
        if (isDarknessDamageBlocked(target, damageSource)) {
            return;
        }

        // Clearing the hurt cooldown stops the once-per-second hit from being reduced or ignored
        // because the target was hurt shortly before.
        target.invulnerableTime = 0;
        target.hurt(damageSource, damage);
    }

    private float getFieldDamage(ManasSkillInstance instance, LivingEntity entity) {
        // The field hits once per 20-tick pulse, so the per-second config value is used directly;
        // mastered instances use the mastered value.
        return instance.isMastered(entity) ? CONFIG.mastered_damage_per_second : CONFIG.damage_per_second;
    }

    private static void spawnFieldParticles(Level level, LivingEntity entity, double radius) {
        ParticleOptions particle = TensuraParticleTypes.DARK_RED_LIGHTNING_SPARK.get();
        // The particle count is the radius times 6, truncated, with a floor of 8: radius 3 gives
        // 18, and radius 1 gives 6, which is raised to 8.
        TensuraParticleHelper.spawnServerParticles(
                level,
                particle,
                entity.getX(),
                entity.getY() + 0.1D,
                entity.getZ(),
                Math.max(8, (int) (radius * 6.0D)),
                radius,
                0.2D,
                radius,
                0.015D,
                true);
    }

    private static void playDarknessCast(LivingEntity entity, float volume, float pitch) {
        // A null player argument sends the sound to every nearby listener, the caster included.
        entity.level().playSound(null,
                entity.getX(),
                entity.getY(),
                entity.getZ(),
                TensuraSoundEvents.CAST_DARK.get(),
                SoundSource.PLAYERS,
                volume,
                pitch);
    }

    private void deactivate(ManasSkillInstance instance, LivingEntity entity, int mode, boolean forceCooldown) {
        // Sets a cooldown only when forced, picking the mastered or unmastered config value; with
        // forceCooldown false this does nothing.
        if (forceCooldown) {
            instance.setCoolDown(instance.isMastered(entity) ? CONFIG.cooldown_mastered : CONFIG.cooldown, mode);
        }
    }
}

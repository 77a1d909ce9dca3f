/*
 * Light Domination extra skill: while toggled it multiplies the light elemental boost, switches
 * off light_manipulation and, once mastered, applies light resistance degradation. Held use runs a
 * timed light field through LightRainFieldHelper. start on tick 0, tick on every server tick with
 * Settings rebuilt from CONFIG, and stop when the hold ends. deactivate puts the skill on cooldown
 * when the duration runs out or when a running field is stopped by release, and toggling off also
 * stops any field.
 */
package org.dorlanor.stextras.ability.skill.extra;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.ability.skill.extra.helper.LightRainFieldHelper;
import org.dorlanor.stextras.config.ability.skill.STExtrasExtraSkillConfig;
import org.jetbrains.annotations.Nullable;

public class LightDominationSkill extends Skill {
    public static final STExtrasExtraSkillConfig.LightDomination CONFIG =
            ConfigRegistry.getConfig(STExtrasExtraSkillConfig.class).LightDomination;

    /**
     * Resolved through the registry; if nothing is registered under this id,
     * getLightManipulationPrerequisite falls back to MAGIC_LIGHT_TRANSFORM.
     */
    private static final ResourceLocation LIGHT_MANIPULATION = ResourceLocation.fromNamespaceAndPath("stextras", "light_manipulation");
    private static final int TICKS_PER_SECOND = 20;

    public LightDominationSkill() {
        super(SkillType.EXTRA);
    }

    @Nullable
    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("stextras", "textures/skill/extra/light_domination.png");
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
        // The prerequisite skill must be mastered first; the EP threshold is checked only after
        // that.
        ManasSkill prerequisite = getLightManipulationPrerequisite();
        if (!SkillUtils.isSkillMastered(player, prerequisite)) {
            return false;
        }

        return ep >= CONFIG.ep_acquirement;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return CONFIG.magicule_cost;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return instance.getMastery() >= 0;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Manipulation is disabled before the boost goes on; degradation applies only when this
        // instance is already mastered.
        LightRainFieldHelper.disableToggledSkill(entity, LIGHT_MANIPULATION);
        AttributeHelper.multiplyElementalBoost(entity, TensuraAttributes.LIGHT_BOOST, CONFIG.domination_boost);
        applyMasteryResistanceDegradation(instance, entity);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        AttributeHelper.removeElementalMultiplier(entity, TensuraAttributes.LIGHT_BOOST, CONFIG.domination_boost);
        // Undoes the boost, the degradation and any running field, so toggling off also ends an
        // active held field.
        AttributeHelper.removeDominationDegradation(entity, TensuraAttributes.LIGHT_RESIST_DEGRADATION);
        LightRainFieldHelper.stop(entity);
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled();
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity living) {
        LightRainFieldHelper.disableToggledSkill(living, LIGHT_MANIPULATION);
        // Applied again every tick, so degradation starts as soon as the skill becomes mastered
        // while toggled.
        applyMasteryResistanceDegradation(instance, living);
    }

    @Override
    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        return getDurationTicks();
    }

    @Override
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Returning true makes an interrupted hold still go through onRelease, so the field is
        // stopped and the cooldown is applied.
        return true;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        int durationTicks = getDurationTicks();
        if (entity.level().isClientSide()) {
            // The client keeps holding until the duration is reached; the server makes the real
            // decisions.
            return heldTicks < durationTicks;
        }

        // A dead caster's field is stopped without setting a cooldown.
        if (!entity.isAlive()) {
            LightRainFieldHelper.stop(entity);
            return false;
        }

        if (heldTicks >= durationTicks) {
            this.deactivate(instance, entity, mode, true);
            return false;
        }

        if (heldTicks == 0) {
            // Energy is checked only when the hold begins, not on later ticks.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
                return false;
            }

            LightRainFieldHelper.start(entity);
            // One mastery point is awarded when the cast starts, on top of the periodic points
            // below.
            instance.addMasteryPoint(entity);
            entity.level().playSound(null,
                    entity.getX(),
                    entity.getY(),
                    entity.getZ(),
                    TensuraSoundEvents.CAST_LIGHT.get(),
                    SoundSource.PLAYERS,
                    1.0F,
                    0.95F);
        }

        // Ends the hold if the field is no longer active, for example after it has been stopped.
        if (!LightRainFieldHelper.isActive(entity)) {
            return false;
        }

        // Settings are rebuilt from CONFIG on every tick, so config changes take effect in the
        // middle of a hold.
        LightRainFieldHelper.tick(this, instance, entity, heldTicks, mode, createSettings());

        if (heldTicks > 0 && heldTicks % BASE_CONFIG.Mastery.masteryHoldTick == 0) {
            instance.addMasteryPoint(entity);
        }

        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Does nothing on the client, or when released on tick 0 before any field tick.
        if (entity.level().isClientSide() || heldTicks <= 0) {
            return;
        }

        // A release does not force a cooldown; deactivate still sets one if a field was running.
        this.deactivate(instance, entity, mode, false);
    }

    private static ManasSkill getLightManipulationPrerequisite() {
        ManasSkill lightManipulation = getRegisteredLightManipulation();
        if (lightManipulation != null) {
            return lightManipulation;
        }

        // Fallback prerequisite used when light_manipulation is not registered.
        return ExtraSkills.MAGIC_LIGHT_TRANSFORM.get();
    }

    @Nullable
    private static ManasSkill getRegisteredLightManipulation() {
        return SkillAPI.getSkillRegistry().get(LIGHT_MANIPULATION);
    }

    private static LightRainFieldHelper.Settings createSettings() {
        // Each value has a floor so the field stays usable: field_size is halved into a radius
        // with a 0.5 floor (6 gives 3, and 0.4 gives 0.5), and the interval, chain hits and arrows
        // are at least 1. The two flags are true here and the three floats are larger than in
        // LightManipulationSkill.
        return new LightRainFieldHelper.Settings(
                getDurationTicks(),
                Math.max(1, CONFIG.attack_interval),
                Math.max(0.5D, CONFIG.field_size * 0.5D),
                Math.max(1, CONFIG.max_chain_hits),
                Math.max(1, CONFIG.arrows_per_interval),
                CONFIG.arrow_damage,
                CONFIG.undead_damage_multiplier,
                true,
                true,
                0.45F,
                1.35F,
                0.85F);
    }

    private static void applyMasteryResistanceDegradation(ManasSkillInstance instance, LivingEntity entity) {
        // Degradation applies only to mastered instances; before that, only the boost applies.
        if (!instance.isMastered(entity)) {
            return;
        }

        AttributeHelper.applyDominationDegradation(entity, TensuraAttributes.LIGHT_RESIST_DEGRADATION, CONFIG.resist_degradation_ep);
    }

    private void deactivate(ManasSkillInstance instance, LivingEntity entity, int mode, boolean forceCooldown) {
        // stop reports whether a field existed, so an interrupted active field also triggers the
        // cooldown.
        boolean hadField = LightRainFieldHelper.stop(entity);
        if (forceCooldown || hadField) {
            instance.setCoolDown(Math.max(1, CONFIG.cooldown), mode);
        }
    }

    private static int getDurationTicks() {
        // duration is in seconds with a floor of one: 8 gives 160 ticks, and 0 gives 20.
        return Math.max(1, CONFIG.duration) * TICKS_PER_SECOND;
    }
}

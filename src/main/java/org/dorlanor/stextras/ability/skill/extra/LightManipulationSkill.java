/*
 * Light Manipulation extra skill, the lower tier of Light Domination: while toggled it multiplies
 * the light elemental boost and keeps light_domination switched off. The held ability runs the
 * same LightRainFieldHelper field as Domination, with its own config and Settings. onHeld starts
 * the field on tick 0, ticks it on every server tick and stops it on timeout, death or release. A
 * cooldown follows when time runs out or when a running field is stopped.
 */
package org.dorlanor.stextras.ability.skill.extra;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.ability.skill.extra.helper.LightRainFieldHelper;
import org.dorlanor.stextras.config.ability.skill.STExtrasExtraSkillConfig;
import org.jetbrains.annotations.Nullable;

public class LightManipulationSkill extends Skill {
    public static final STExtrasExtraSkillConfig.LightManipulation CONFIG =
            ConfigRegistry.getConfig(STExtrasExtraSkillConfig.class).LightManipulation;

    /**
     * Registry id of the higher-tier skill that is switched off whenever this one is toggled on or
     * ticks.
     */
    private static final ResourceLocation LIGHT_DOMINATION = ResourceLocation.fromNamespaceAndPath("stextras", "light_domination");
    private static final int TICKS_PER_SECOND = 20;

    public LightManipulationSkill() {
        super(SkillType.EXTRA);
    }

    @Nullable
    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("stextras", "textures/skill/extra/light_manipulation.png");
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
        // Acquirable once the player's light spirit level id is at least 1; EP is ignored.
        return TensuraStorages.getSpiritFrom(player).getSpiritLevelId(Element.LIGHT) >= 1;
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
        // Domination is disabled before the manipulation boost is applied.
        LightRainFieldHelper.disableToggledSkill(entity, LIGHT_DOMINATION);
        AttributeHelper.multiplyElementalBoost(entity, TensuraAttributes.LIGHT_BOOST, CONFIG.manipulation_boost);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Only the boost is removed here; the field is left to release or timeout.
        AttributeHelper.removeElementalMultiplier(entity, TensuraAttributes.LIGHT_BOOST, CONFIG.manipulation_boost);
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled();
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity living) {
        if (instance.isToggled()) {
            // Repeated each tick so that domination cannot stay toggled alongside this skill.
            LightRainFieldHelper.disableToggledSkill(living, LIGHT_DOMINATION);
        }
    }

    @Override
    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        return getDurationTicks();
    }

    @Override
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Makes interrupted holds run onRelease, which stops the field and applies the cooldown.
        return true;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        int durationTicks = getDurationTicks();
        // On the client, the hold continues until the duration in ticks is reached.
        if (entity.level().isClientSide()) {
            return heldTicks < durationTicks;
        }

        // Death stops the field without setting a cooldown.
        if (!entity.isAlive()) {
            LightRainFieldHelper.stop(entity);
            return false;
        }

        if (heldTicks >= durationTicks) {
            this.deactivate(instance, entity, mode, true);
            return false;
        }

        if (heldTicks == 0) {
            // Energy is checked only at the start of the hold.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
                return false;
            }

            // Starting the field must happen before the isActive check below, or the hold would
            // end at once.
            LightRainFieldHelper.start(entity);
            instance.addMasteryPoint(entity);
            entity.level().playSound(null,
                    entity.getX(),
                    entity.getY(),
                    entity.getZ(),
                    TensuraSoundEvents.CAST_LIGHT.get(),
                    SoundSource.PLAYERS,
                    0.8F,
                    1.05F);
        }

        // Ends the hold once the field is gone.
        if (!LightRainFieldHelper.isActive(entity)) {
            return false;
        }

        // Settings are rebuilt from CONFIG on each tick, the same way as in LightDominationSkill.
        LightRainFieldHelper.tick(this, instance, entity, heldTicks, mode, createSettings());

        if (heldTicks > 0 && heldTicks % BASE_CONFIG.Mastery.masteryHoldTick == 0) {
            instance.addMasteryPoint(entity);
        }

        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Releases on the client, or at tick 0, are ignored.
        if (entity.level().isClientSide() || heldTicks <= 0) {
            return;
        }

        this.deactivate(instance, entity, mode, false);
    }

    private static LightRainFieldHelper.Settings createSettings() {
        // Same floors as Domination: field_size 4 becomes a radius of 2, and the interval, chain
        // hits and arrow count are at least 1. Both flags are false and the three floats are
        // smaller than Domination's.
        return new LightRainFieldHelper.Settings(
                getDurationTicks(),
                Math.max(1, CONFIG.attack_interval),
                Math.max(0.5D, CONFIG.field_size * 0.5D),
                Math.max(1, CONFIG.max_chain_hits),
                Math.max(1, CONFIG.arrows_per_interval),
                CONFIG.arrow_damage,
                CONFIG.undead_damage_multiplier,
                false,
                false,
                0.35F,
                1.25F,
                0.75F);
    }

    private void deactivate(ManasSkillInstance instance, LivingEntity entity, int mode, boolean forceCooldown) {
        // The cooldown, at least 1, applies on a forced stop or when a field was actually running.
        boolean hadField = LightRainFieldHelper.stop(entity);
        if (forceCooldown || hadField) {
            instance.setCoolDown(Math.max(1, CONFIG.cooldown), mode);
        }
    }

    private static int getDurationTicks() {
        // Seconds to ticks with a floor of one second: a duration of 5 gives 100 ticks.
        return Math.max(1, CONFIG.duration) * TICKS_PER_SECOND;
    }
}

package org.dorlanor.stextras.ability.skill.extra;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.config.ability.skill.STExtrasExtraSkillConfig;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.jetbrains.annotations.Nullable;

/**
 * Extra skill held to sense ores: while held it keeps Earthen Sense on the user, and KeenNoseOutlines
 * outlines the configured blocks within the xray radius on the client. Mastered Keen Nose gives
 * amplifier 1, a wider radius.
 */
public class KeenNoseSkill extends Skill {
    public static final STExtrasExtraSkillConfig.KeenNose CONFIG =
            ConfigRegistry.getConfig(STExtrasExtraSkillConfig.class).KeenNose;

    private static final int TICKS_PER_SECOND = 20;
    /**
     * Renewed every second while held, so the sense fades shortly after the hold ends.
     */
    private static final int SENSE_DURATION = 2 * TICKS_PER_SECOND;

    public KeenNoseSkill() {
        super(SkillType.EXTRA);
    }

    @Nullable
    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("stextras", "textures/skill/extra/keen_nose.png");
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return CONFIG.magicule_cost;
    }

    @Override
    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        // Seconds to ticks, with a floor of one second.
        int seconds = instance.isMastered(entity) ? CONFIG.hold_duration_mastered : CONFIG.hold_duration;
        return Math.max(1, seconds) * TICKS_PER_SECOND;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The client keeps holding. The server does the limit, energy and effect.
        if (entity.level().isClientSide()) {
            return true;
        }

        if (heldTicks >= this.getMaxHeldTime(instance, entity)) {
            this.deactivate(instance, entity, mode, true);
            return false;
        }

        // The cost is per second, paid at every 20-tick mark from tick 0. Running out ends the hold
        // without a cooldown.
        if (heldTicks % TICKS_PER_SECOND == 0) {
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
                this.deactivate(instance, entity, mode, false);
                return false;
            }
            int amplifier = instance.isMastered(entity) ? 1 : 0;
            entity.addEffect(new MobEffectInstance(earthenSense(), SENSE_DURATION, amplifier, false, false, true));
        }

        if (heldTicks > 0 && heldTicks % BASE_CONFIG.Mastery.masteryHoldTick == 0) {
            instance.addMasteryPoint(entity);
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide()) {
            return;
        }
        // A tap (heldTicks 0) sets no cooldown.
        this.deactivate(instance, entity, mode, heldTicks > 0);
    }

    private void deactivate(ManasSkillInstance instance, LivingEntity entity, int mode, boolean setCooldown) {
        entity.removeEffect(earthenSense());
        if (setCooldown) {
            instance.setCoolDown(instance.isMastered(entity) ? CONFIG.cooldownMastered : CONFIG.cooldown, mode);
        }
    }

    private static Holder<MobEffect> earthenSense() {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(STExtrasMobEffects.EARTHEN_SENSE.get());
    }
}

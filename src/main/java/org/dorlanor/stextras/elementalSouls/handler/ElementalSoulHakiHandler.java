package org.dorlanor.stextras.elementalSouls.handler;

import io.github.manasmods.tensura.entity.magic.field.haki.HakiField;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;

/**
 * The Haki perk of elemental souls: each soul of the field's owner at HIGH tier or above adds its
 * element's effect to every target the owner's Haki reaches, as the elemental screen lists them.
 * Battle souls add nothing.
 */
public final class ElementalSoulHakiHandler {
    /**
     * Haki fields pulse about once a second, so the effects last two seconds and carry over to
     * the next pulse.
     */
    private static final int EFFECT_TICKS = 40;
    private static final float IGNITE_SECONDS = 2.0F;
    private static final int AIR_DRAIN = 30;
    private static final double LIFT_SPEED = 0.4D;
    private static final double ORBIT_SPEED = 0.5D;

    private ElementalSoulHakiHandler() {
    }

    public static void applyFromHakiField(HakiField field, LivingEntity target) {
        // The mixins are always applied, so the feature switch is checked here.
        if (!ElementalSoulsFeature.isEnabled() || field.level().isClientSide()) {
            return;
        }

        LivingEntity owner = field.getOwner();
        if (owner == null || target == owner || !target.isAlive() || target.isAlliedTo(owner)) {
            return;
        }

        for (ElementalSoulEntry soul : STExtarsStorage.elementalSouls(owner).getElementalSouls()) {
            if (soul.getTier().atLeast(ElementalSoulTier.HIGH)) {
                applySoulEffect(soul, owner, target);
            }
        }
    }

    private static void applySoulEffect(ElementalSoulEntry soul, LivingEntity owner, LivingEntity target) {
        switch (soul.getType()) {
            case FIRE -> target.igniteForSeconds(IGNITE_SECONDS);
            case WATER -> target.setAirSupply(Math.max(-20, target.getAirSupply() - AIR_DRAIN));
            case WIND -> {
                Vec3 motion = target.getDeltaMovement();
                target.setDeltaMovement(motion.x, Math.max(motion.y, LIFT_SPEED), motion.z);
            }
            case EARTH -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EFFECT_TICKS, 1), owner);
            case SPATIAL -> orbit(owner, target);
            case LIGHT -> target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), EFFECT_TICKS, 0), owner);
            case DARK -> target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, EFFECT_TICKS, 0), owner);
            case BATTLE -> {
                // Battle souls have no Haki effect.
            }
        }
    }

    /**
     * Pushes the target sideways around the owner, at right angles to the line between them, so
     * repeated pulses carry it in a circle.
     */
    private static void orbit(LivingEntity owner, LivingEntity target) {
        double dx = target.getX() - owner.getX();
        double dz = target.getZ() - owner.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-4D) {
            return;
        }
        double scale = ORBIT_SPEED / distance;
        target.setDeltaMovement(-dz * scale, target.getDeltaMovement().y, dx * scale);
    }
}

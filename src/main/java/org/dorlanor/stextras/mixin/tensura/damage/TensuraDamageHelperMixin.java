/*
 * Makes the Tensura severance-damage check return false whenever the elemental soul combat handler
 * says spatial soul severance should be suppressed for this damage source and target.
 */
package org.dorlanor.stextras.mixin.tensura.damage;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.elementalSouls.handler.ElementalSoulCombatHandler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TensuraDamageHelper.class)
public abstract class TensuraDamageHelperMixin {

    @Inject(method = "isSeveranceDamage", at = @At("HEAD"), cancellable = true)
    private static void stextras$suppressSpatialSoulSeverance(
            DamageSource source,
            LivingEntity target,
            boolean countEngraving,
            CallbackInfoReturnable<Boolean> cir) {
        if (ElementalSoulCombatHandler.shouldSuppressSpatialSoulSeverance(source, target)) {
            // Setting a return value in a cancellable HEAD injection skips the original method.
            // When suppression is not requested, nothing is set and the original check runs
            // unchanged. The countEngraving flag is not consulted here.
            cir.setReturnValue(false);
        }
    }
}

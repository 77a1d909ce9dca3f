/*
 * Adds elemental soul haki effects to a haki field. The handler is called at the tail of
 * applyEffect, so it runs after the field has applied its own effect to each target.
 */
package org.dorlanor.stextras.mixin.tensura.entity.magic.field.haki;

import io.github.manasmods.tensura.entity.magic.field.haki.HakiField;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.elementalSouls.handler.ElementalSoulHakiHandler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HakiField.class)
public abstract class HakiFieldMixin {

    @Inject(method = "applyEffect(Lnet/minecraft/world/entity/LivingEntity;Z)V", at = @At("TAIL"))
    private void stextras$applyElementalSoulHakiEffects(
            LivingEntity target,
            boolean instant,
            CallbackInfo ci) {
        // The double cast lets the mixin pass itself to the handler as a HakiField. The instant
        // flag is not forwarded.
        ElementalSoulHakiHandler.applyFromHakiField((HakiField) (Object) this, target);
    }
}

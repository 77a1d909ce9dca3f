/*
 * Gives sacred haki fields the same elemental soul haki effects as plain haki fields. The handler
 * is called with the field and target once the sacred field's own applyEffect has finished.
 */
package org.dorlanor.stextras.mixin.tensura.entity.magic.field.haki;

import io.github.manasmods.tensura.entity.magic.field.haki.HakiField;
import io.github.manasmods.tensura.entity.magic.field.haki.SacredHakiField;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.elementalSouls.handler.ElementalSoulHakiHandler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SacredHakiField.class)
public abstract class SacredHakiFieldMixin {

    @Inject(method = "applyEffect(Lnet/minecraft/world/entity/LivingEntity;Z)V", at = @At("TAIL"))
    private void stextras$applyElementalSoulHakiEffects(
            LivingEntity target,
            boolean instant,
            CallbackInfo ci) {
        // Casting to HakiField lets one handler entry point serve both field mixins. As in the
        // plain field, the instant flag is not passed on.
        ElementalSoulHakiHandler.applyFromHakiField((HakiField) (Object) this, target);
    }
}

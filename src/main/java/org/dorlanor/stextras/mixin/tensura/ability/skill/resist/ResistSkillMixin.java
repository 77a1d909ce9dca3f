/*
 * Hooks the start of both bypass checks of ResistSkill so that an attacker's elemental soul can
 * carry damage past resistances. Each hook first lets ElementalSoulCombatHandler apply soul
 * piercing to the damage source. It then reads the source's resistance bypass level and forces a
 * true result once that level is high enough, which skips the original check.
 */
package org.dorlanor.stextras.mixin.tensura.ability.skill.resist;

import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.elementalSouls.handler.ElementalSoulCombatHandler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ResistSkill.class, remap = false)
public abstract class ResistSkillMixin {

    @Inject(method = "isResistanceBypass", at = @At("HEAD"), cancellable = true)
    private void stextras$elementalSoulResistanceBypass(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        // With no source, or with an attacker that is not a living entity, the hook returns
        // without a value and the original check decides alone.
        if (source == null) return;

        Entity attacker = source.getEntity();
        if (!(attacker instanceof LivingEntity livingAttacker)) return;

        // Called before the level is read, so any piercing it applies to this source counts toward
        // the threshold on the next step.
        ElementalSoulCombatHandler.applySoulPiercingToSource(livingAttacker, source);

        if (source.tensura$getResistanceBypassLevel() >= 1.0F) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isNullificationBypass", at = @At("HEAD"), cancellable = true)
    private void stextras$elementalSoulNullificationBypass(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        if (source == null) return;

        Entity attacker = source.getEntity();
        if (!(attacker instanceof LivingEntity livingAttacker)) return;

        ElementalSoulCombatHandler.applySoulPiercingToSource(livingAttacker, source);

        // This bar is higher than the one for resistance: a level of 1.5 bypasses resistance but
        // not nullification, while 2.0 bypasses both.
        if (source.tensura$getResistanceBypassLevel() >= 2.0F) {
            cir.setReturnValue(true);
        }
    }
}

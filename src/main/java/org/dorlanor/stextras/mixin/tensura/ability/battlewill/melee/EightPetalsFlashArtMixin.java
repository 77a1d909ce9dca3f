/*
 * Adjusts the battlewill aura cost of EightPetalsFlashArt when it is released. The aura-cost
 * argument of each EnergyHelper.isOutOfEnergy call inside onRelease is run through the
 * elemental-soul handler before the check happens.
 */
package org.dorlanor.stextras.mixin.tensura.ability.battlewill.melee;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.battlewill.melee.EightPetalsFlashArt;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.elementalSouls.handler.ElementalSoulCostHandler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(EightPetalsFlashArt.class)
public abstract class EightPetalsFlashArtMixin {

    @ModifyArgs(
            method = "onRelease",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/github/manasmods/tensura/util/EnergyHelper;isOutOfEnergy(Lnet/minecraft/world/entity/LivingEntity;DD)Z"
            )
    )
    private void stextras$discountReleaseBattlewillCost(
            Args args,
            ManasSkillInstance instance,
            LivingEntity entity,
            int mode,
            int heldTicks,
            int maxHeldTicks
    ) {
        // Index 0 is the entity and index 1 the aura cost; the second cost at index 2 is passed on
        // unchanged.
        double auraCost = args.get(1);
        args.set(1, ElementalSoulCostHandler.applyBattlewillAuraCostReduction(entity, instance, auraCost));
    }
}

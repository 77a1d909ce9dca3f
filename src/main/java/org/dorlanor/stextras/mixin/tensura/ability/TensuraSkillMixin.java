/*
 * Routes skill energy checks through the elemental-soul cost handler. Inside TensuraSkill's
 * isOutOfEnergy overload that takes an int mode and a float multiplier, the call to the
 * double-cost overload has its aura and magicule cost arguments swapped for the handler's results
 * before that call runs.
 */
package org.dorlanor.stextras.mixin.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.elementalSouls.handler.ElementalSoulCostHandler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(TensuraSkill.class)
public abstract class TensuraSkillMixin {

    /**
     * With require = 1, mixin application fails outright if no matching call is found, instead of
     * silently leaving costs unadjusted.
     */
    @ModifyArgs(
            method = "isOutOfEnergy(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;IF)Z",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/github/manasmods/tensura/ability/TensuraSkill;isOutOfEnergy(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;DD)Z"
            ),
            require = 1
    )
    private void stextras$applyElementalSoulCostReduction(
            Args args,
            LivingEntity entity,
            ManasSkillInstance instance,
            int mode,
            float multiplier
    ) {
        // Indexes 0 and 1 are the entity and skill instance, so 2 and 3 are the aura and magicule
        // costs already computed by the outer method.
        double auraCost = args.get(2);
        double magiculeCost = args.get(3);

        // The outer method's own parameters are passed through so the handler can decide by
        // entity, skill and mode.
        ElementalSoulCostHandler.CostResult result = ElementalSoulCostHandler.applySkillCostModifiers(
                entity,
                instance,
                mode,
                auraCost,
                magiculeCost
        );

        args.set(2, result.auraCost());
        args.set(3, result.magiculeCost());
    }
}

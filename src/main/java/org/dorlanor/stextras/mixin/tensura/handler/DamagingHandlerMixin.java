/*
 * Lets chosen damage ignore a defender's magic interference during Tensura's damage handling. Two
 * redirects replace the attribute reads inside applyResistanceAttributes and
 * applyMagicInterference. A read returns zero only when it is the defender's own magic
 * interference attribute and the combat handler says this source bypasses magic jamming reduction.
 * Every other attribute read passes through to the real value.
 */
package org.dorlanor.stextras.mixin.tensura.handler;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.tensura.handler.DamagingHandler;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.dorlanor.stextras.elementalSouls.handler.ElementalSoulCombatHandler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(DamagingHandler.class)
public abstract class DamagingHandlerMixin {

    /**
     * A redirect receives the call's receiver and argument first, then the enclosing method's
     * parameters. That is how the defender, source and amount reach this method. The amount is not
     * used.
     */
    @Redirect(
            method = "applyResistanceAttributes",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getAttributeValue(Lnet/minecraft/core/Holder;)D"
            )
    )
    private static double stextras$bypassMagicJammingResistanceAttribute(
            LivingEntity attributeOwner,
            Holder<Attribute> attribute,
            LivingEntity defender,
            DamageSource source,
            Changeable<Float> amount
    ) {
        if (isDefenderMagicInterferenceAttribute(attributeOwner, attribute, defender)
                && ElementalSoulCombatHandler.shouldBypassMagicJammingDamageReduction(defender, source)) {
            // Returning zero makes the defender look as if it had no magic interference for this
            // one read. The stored attribute is not changed.
            return 0.0D;
        }
        return attributeOwner.getAttributeValue(attribute);
    }

    @Redirect(
            method = "applyMagicInterference",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getAttributeValue(Lnet/minecraft/core/Holder;)D"
            )
    )
    private static double stextras$bypassMagicJammingMagicAttribute(
            LivingEntity attributeOwner,
            Holder<Attribute> attribute,
            LivingEntity defender,
            DamageSource source,
            Changeable<Float> amount
    ) {
        if (isDefenderMagicInterferenceAttribute(attributeOwner, attribute, defender)
                && ElementalSoulCombatHandler.shouldBypassMagicJammingDamageReduction(defender, source)) {
            return 0.0D;
        }
        return attributeOwner.getAttributeValue(attribute);
    }

    /**
     * The identity check keeps reads of the same attribute on any other entity, such as the
     * attacker, at their real value.
     */
    private static boolean isDefenderMagicInterferenceAttribute(
            LivingEntity attributeOwner,
            Holder<Attribute> attribute,
            LivingEntity defender
    ) {
        return attributeOwner == defender && TensuraAttributes.MAGIC_INTERFERENCE.equals(attribute);
    }
}

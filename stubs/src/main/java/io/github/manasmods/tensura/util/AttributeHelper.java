// Stand-in for Tensura (stubs/): adds and removes the attribute modifiers Tensura's element skills use.
package io.github.manasmods.tensura.util;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class AttributeHelper {
    private static final ResourceLocation DEGRADATION = ResourceLocation.fromNamespaceAndPath("tensura", "domination_degradation");

    private AttributeHelper() {
    }

    private static ResourceLocation multiplierId(double multiplier) {
        return ResourceLocation.fromNamespaceAndPath("tensura", "elemental_multiplier_" + String.valueOf(multiplier).replace('.', '_').replace('-', 'm'));
    }

    /** Multiplies the attribute's total by multiplier (one modifier per multiplier value). */
    public static void multiplyElementalBoost(LivingEntity entity, Holder<Attribute> attribute, double multiplier) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(multiplierId(multiplier));
        instance.addTransientModifier(new AttributeModifier(multiplierId(multiplier), multiplier - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    public static void removeElementalMultiplier(LivingEntity entity, Holder<Attribute> attribute, double multiplier) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.removeModifier(multiplierId(multiplier));
    }

    /** Adds the EP of resistance degradation the entity's attacks carry. */
    public static void applyDominationDegradation(LivingEntity entity, Holder<Attribute> attribute, double ep) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(DEGRADATION);
        instance.addTransientModifier(new AttributeModifier(DEGRADATION, ep, AttributeModifier.Operation.ADD_VALUE));
    }

    public static void removeDominationDegradation(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.removeModifier(DEGRADATION);
    }
}

// Stand-in for Minecraft (stubs/): a status effect kind; ticks on its bearer and may carry attribute modifiers.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }

    /** Called every tick for which shouldApplyEffectTickThisTick is true; returning false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }

    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    public void onEffectAdded(LivingEntity entity, int amplifier) {
    }

    /** Applies (or, with remove, takes away) this effect's attribute modifiers on the entity. */
    public void applyModifiers(LivingEntity entity, int amplifier, boolean remove) {
        attributeModifiers.forEach((attr, mod) -> {
            AttributeInstance inst = entity.getAttribute(attr);
            if (inst == null) return;
            inst.removeModifier(mod.id());
            if (!remove) {
                inst.addTransientModifier(new AttributeModifier(mod.id(), mod.amount() * (amplifier + 1), mod.operation()));
            }
        });
    }

    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(this);
        // An unregistered effect gives "effect.unregistered" here, whereas Minecraft's
        // Util.makeDescriptionId gives "effect.unregistered_sadface".
        return key == null ? "effect.unregistered" : "effect." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }
}

// Stand-in for Minecraft (stubs/): a living entity: health, hurt (runs Tensura's DamagingHandler) and die (fires Architectury LIVING_DEATH), effects, attributes, held items and item use.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.architectury.event.events.common.EntityEvent;
import io.github.manasmods.tensura.handler.DamagingHandler;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float lastHurt;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    @Nullable
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offHandItem = ItemStack.EMPTY;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedItemHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // Attributes.
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Any attribute is created on demand with its default value here, unlike Minecraft, which
        // returns null for an attribute the entity's type does not have.
        return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    public Collection<AttributeInstance> getAttributeInstances() {
        return attributes.values();
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getBaseValue();
    }

    // Health, hurt and death.
    public float getHealth() { return health; }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) {
            return false;
        }
        boolean bypass = source.is(DamageTypes.GENERIC_KILL);
        boolean onCooldown = invulnerableTime > 10 && !bypass;
        if (onCooldown && amount <= lastHurt) {
            return false;
        }
        if (!bypass) {
            // Tensura's damage pipeline (ManasCore skill damage events, boosts, resistances).
            amount = DamagingHandler.onLivingHurt(this, source, amount);
            if (amount <= 0.0F) {
                return false;
            }
        }
        if (onCooldown) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
            actuallyHurt(source, amount);
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /**
     * Health drops by the full amount here; Minecraft first reduces damage by armour, effects and
     * enchantments and takes it from absorption.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (!isInvulnerableTo(source) && amount > 0.0F) {
            setHealth(getHealth() - amount);
        }
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (EntityEvent.LIVING_DEATH.invoker().die(this, source).isFalse()) {
            return;
        }
        // No loot or experience is dropped here, unlike Minecraft's death handling.
        dead = true;
        Entity killer = source.getEntity();
        if (killer instanceof ServerPlayer player && killer != this) {
            player.awardKillScore(this, source);
        }
        level().broadcastEntityEvent(this, (byte) 3);
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    // Effects.
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    /**
     * Every effect is accepted here; Minecraft refuses some effects for some entity kinds.
     */
    public boolean canBeAffected(MobEffectInstance instance) { return true; }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) {
            return false;
        }
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        if (old == null) {
            activeEffects.put(effect, instance);
            effect.onEffectAdded(this, instance.getAmplifier());
            effect.applyModifiers(this, instance.getAmplifier(), false);
            instance.onEffectStarted(this);
            onEffectAdded(instance, source);
            return true;
        }
        if (old.update(instance)) {
            effect.applyModifiers(this, old.getAmplifier(), false);
            onEffectUpdated(old, true, source);
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed != null) {
            effect.value().applyModifiers(this, removed.getAmplifier(), true);
            onEffectRemoved(removed);
        }
        return removed != null;
    }

    // Told of each effect change (the server player sends them to its client).
    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean forced, @Nullable Entity source) {
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
    }

    public boolean removeAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>(activeEffects.values());
        all.forEach(i -> removeEffect(i.getEffect()));
        return !all.isEmpty();
    }

    protected void tickEffects() {
        Iterator<Map.Entry<MobEffect, MobEffectInstance>> it = new ArrayList<>(activeEffects.entrySet()).iterator();
        while (it.hasNext()) {
            Map.Entry<MobEffect, MobEffectInstance> e = it.next();
            if (!e.getValue().tick(this, () -> { })) {
                activeEffects.remove(e.getKey());
                e.getKey().applyModifiers(this, e.getValue().getAmplifier(), true);
                onEffectRemoved(e.getValue());
            }
        }
    }

    // Held items and item use.
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHandItem = stack;
        } else {
            offHandItem = stack;
        }
    }

    public ItemStack getMainHandItem() { return mainHandItem; }
    public ItemStack getOffhandItem() { return offHandItem; }

    public void swing(InteractionHand hand) { swing(hand, false); }

    /**
     * updateSelf is ignored and nothing is sent to other players here, unlike Minecraft, which
     * broadcasts the swing from the server.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingingArm = hand;
        swingTime = 0;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
            usedItemHand = hand;
        }
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public InteractionHand getUsedItemHand() { return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand; }

    /** Stops using the held item early: the item's releaseUsing runs with the ticks left. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            useItem.releaseUsing(level(), this, getUseItemRemainingTicks());
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedItemHand = null;
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        // The stack is compared by identity here, so a different stack of the same item ends use,
        // where Minecraft keeps using it.
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0) {
            ItemStack result = useItem.finishUsingItem(level(), this);
            if (result != useItem) {
                setItemInHand(getUsedItemHand(), result);
            }
            stopUsingItem();
        }
    }

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        // The swing always lasts 6 ticks here; Minecraft lengthens or shortens it with Mining
        // Fatigue and Haste.
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isDeadOrDying() && !(this instanceof Player)) {
            tickDeath();
        }
        if (!isDeadOrDying()) {
            tickEffects();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Health and attribute base values are saved as strings, with no modifiers or effects,
        // unlike Minecraft, which saves health as a float, modifiers and active effects.
        tag.putString("Health", Float.toString(health));
        CompoundTag bases = new CompoundTag();
        attributes.forEach((attribute, instance) -> {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
            if (id != null) bases.putString(id.toString(), Double.toString(instance.getBaseValue()));
        });
        tag.put("Attributes", bases);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            health = Float.parseFloat(tag.getString("Health"));
        }
        CompoundTag bases = tag.getCompound("Attributes");
        for (String id : bases.getAllKeys()) {
            BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(id))
                    .ifPresent(attribute -> getAttribute(attribute).setBaseValue(Double.parseDouble(bases.getString(id))));
        }
    }
}

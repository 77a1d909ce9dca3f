/*
 * Adjusts Tensura skill damage on the server according to the elemental souls held by attacker and
 * defender. init hooks two SkillEvents callbacks. The pre-calculation hook only raises the damage
 * source's resistance-bypass level. The calculation hook may zero Magic Aura damage, may deal
 * extra elemental hits for a physical blow, then scales the amount by the attacker's soul tier
 * (offense) and the defender's souls (defense). Tunable numbers come from STElementalSoulsConfig,
 * with per-tier fallbacks; a thread-local flag marks the nested bonus hits so they are neither
 * re-bonused nor boosted again.
 */
package org.dorlanor.stextras.elementalSouls.handler;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.config.STElementalSoulsConfig;
import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;

public final class ElementalSoulCombatHandler {

    /**
     * Used whenever the config registry returns null, so every getter below always has a config
     * object to read.
     */
    private static final STElementalSoulsConfig DEFAULT_CONFIG = new STElementalSoulsConfig();

    /**
     * Factor applied to normal-element damage when the defender holds a battle soul, e.g. 10 fire
     * damage becomes 5.
     */
    private static final float BATTLE_SOUL_DEFENSE = 0.50F;
    /**
     * Factor applied when the defender holds the incoming element and the attacker's tier in that
     * element is at least as high.
     */
    private static final float SAME_ELEMENT_ALLOWED_DEFENSE = 0.50F;
    /**
     * Weakness doubles and resistance halves damage; a defender with both toward the same element
     * takes it unchanged.
     */
    private static final float WEAKNESS_MULTIPLIER = 2.0F;
    private static final float RESISTANCE_MULTIPLIER = 0.50F;

    // Set while bonus elemental hits are being dealt, so those hits don't trigger further bonuses.
    private static final ThreadLocal<Boolean> APPLYING_PHYSICAL_SOUL_BONUS = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Set only after the feature check passes, so a call made while the feature is disabled leaves
     * it false and a later call can still register the handlers; once true, repeat calls do not
     * register twice.
     */
    private static boolean initialized = false;

    private ElementalSoulCombatHandler() {
    }

    public static void init() {
        if (initialized) return;
        if (!ElementalSoulsFeature.isEnabled()) return;

        initialized = true;

        // The pre-calculation hook only writes bypass metadata on the source; the calculation hook
        // is the one that changes the amount.
        SkillEvents.SKILL_DAMAGE_PRE_CALCULATION.register(ElementalSoulCombatHandler::handleDamagePreCalculation);
        SkillEvents.SKILL_DAMAGE_CALCULATION.register(ElementalSoulCombatHandler::handleDamageCalculation);
    }

    /**
     * True only on the current thread while applyPhysicalSoulBonusHits is looping, so the nested
     * hurt calls it makes can be recognised here and by other code.
     */
    public static boolean isApplyingPhysicalSoulBonus() {
        return ElementalSoulsFeature.isEnabled() && APPLYING_PHYSICAL_SOUL_BONUS.get();
    }

    /**
     * Always passes and never touches the amount; with a null or non-living source entity the
     * attacker is null and the bypass stamping does nothing.
     */
    private static EventResult handleDamagePreCalculation(Skills ignoredStorage, LivingEntity defender,
                                                          DamageSource source, Changeable<Float> amount) {
        if (!ElementalSoulsFeature.isEnabled()) return EventResult.pass();
        if (defender == null || defender.level().isClientSide()) return EventResult.pass();
        if (source == null) return EventResult.pass();

        LivingEntity attacker = getSourceLiving(source);
        applySoulPiercingToSource(attacker, source);

        return EventResult.pass();
    }

    private static EventResult handleDamageCalculation(Skills ignoredStorage, LivingEntity defender,
                                                       DamageSource source, Changeable<Float> amount) {
        if (!ElementalSoulsFeature.isEnabled()) return EventResult.pass();
        if (defender == null || defender.level().isClientSide()) return EventResult.pass();
        if (source == null || amount == null) return EventResult.pass();

        Float originalDamage = amount.get();
        // Null, zero or negative amounts pass through untouched, so no bonus hits are dealt for a
        // hit that does nothing.
        if (originalDamage == null || originalDamage <= 0.0F) return EventResult.pass();

        LivingEntity attacker = getSourceLiving(source);
        boolean applyingPhysicalSoulBonus = isApplyingPhysicalSoulBonus();

        // Outside bonus hits, Magic Aura damage from an attacker who qualifies for physical soul
        // bonus hits is zeroed, and no further rule runs for it.
        if (!applyingPhysicalSoulBonus && isMagicAuraDamage(source) && hasPhysicalSoulBonus(attacker)) {
            amount.set(0.0F);
            return EventResult.pass();
        }

        // Bonus hits are separate hurt calls on the defender, dealt before this hit's amount is
        // adjusted and sized from the unadjusted damage; they re-enter this handler with the flag
        // set.
        if (!applyingPhysicalSoulBonus && shouldApplyPhysicalSoulBonus(attacker, defender, source)) {
            applyPhysicalSoulBonusHits(attacker, defender, source, originalDamage);
        }

        ElementalSoulType incomingElement = resolveIncomingElement(source);
        // Damage that is neither battlewill nor one of the seven normal elements keeps its amount,
        // though any bonus hits above have already landed.
        if (incomingElement == null) return EventResult.pass();

        // Repeats the pre-calculation stamping; since the level only ever rises, doing it twice
        // leaves the same result.
        applySoulResistanceBypassMetadata(attacker, source, incomingElement);

        float adjustedDamage = originalDamage;
        // A battlewill hit dealt directly by the attacker as a physical attack; such hits get the
        // battle-soul offensive boost only when the config allows it.
        boolean physicalBattleMeleeHit = incomingElement == ElementalSoulType.BATTLE
                && attacker != null
                && source.getDirectEntity() == attacker
                && TensuraDamageHelper.isPhysicalAttack(source);

        // Bonus hits skip the offensive boost, so the attacker's tier is not applied a second time
        // on top of the fraction already taken, but they still go through the defensive rules.
        if (!applyingPhysicalSoulBonus && (!physicalBattleMeleeHit || boostsPhysicalBattleMeleeHits())) {
            adjustedDamage = applyOffensiveRules(attacker, incomingElement, adjustedDamage);
        }

        adjustedDamage = applyDefensiveRules(defender, attacker, incomingElement, adjustedDamage);

        // Clamps at zero in case later rules produce a negative value.
        amount.set(Math.max(0.0F, adjustedDamage));
        return EventResult.pass();
    }


    /**
     * True only when the attacker holds a SUPREME soul of the damage's normal element; battlewill
     * damage resolves to no element here and so returns false.
     */
    public static boolean shouldBypassMagicJammingDamageReduction(LivingEntity defender, DamageSource source) {
        if (!ElementalSoulsFeature.isEnabled()) return false;
        if (defender == null || source == null) return false;

        LivingEntity attacker = getSourceLiving(source);
        if (attacker == null) return false;

        ElementalSoulType damageElement = resolveIncomingNormalElement(source);
        if (damageElement == null) return false;

        return getSoulTier(attacker, damageElement) == ElementalSoulTier.SUPREME;
    }

    /**
     * Requires an attacker other than the defender with a qualifying soul, a physical
     * non-battlewill attack whose causing entity is the attacker, and either no direct entity or
     * the attacker itself, which rules out hits whose direct entity is some other entity such as a
     * projectile.
     */
    private static boolean shouldApplyPhysicalSoulBonus(LivingEntity attacker, LivingEntity defender, DamageSource source) {
        if (attacker == null || defender == null || source == null) return false;
        if (attacker == defender) return false;
        if (!hasPhysicalSoulBonus(attacker)) return false;

        if (TensuraDamageHelper.isBattlewill(source, attacker)) return false;
        if (!TensuraDamageHelper.isPhysicalAttack(source)) return false;

        Entity sourceEntity = source.getEntity();
        Entity directEntity = source.getDirectEntity();

        if (sourceEntity != attacker) return false;
        return directEntity == null || directEntity == attacker;
    }

    private static void applyPhysicalSoulBonusHits(LivingEntity attacker, LivingEntity defender,
                                                   DamageSource physicalSource, float physicalDamage) {
        if (attacker == null || defender == null || physicalSource == null || physicalDamage <= 0.0F) return;

        STExtrasElementalSoulStorage storage = getElementalSoulStorage(attacker);
        if (!storage.hasElementalSouls()) return;

        // The flag is cleared in finally, so the early return on death or an exception from hurt
        // still resets it for the next hit on this thread.
        APPLYING_PHYSICAL_SOUL_BONUS.set(true);
        try {
            // One extra hit per qualifying normal-element soul, e.g. an 8-damage punch with fire
            // LESSER (fallback 0.25) and water HIGH (fallback 0.50) adds a 2-damage fire hit and a
            // 4-damage water hit, unless the config lists override those fractions.
            for (ElementalSoulEntry soul : storage.getElementalSouls()) {
                if (soul == null || soul.getType() == null || soul.getTier() == null) continue;

                ElementalSoulType soulType = soul.getType();
                ElementalSoulTier soulTier = soul.getTier();
                if (!soulType.isNormalElement() || soulTier == ElementalSoulTier.NONE) continue;

                float multiplier = getPhysicalSoulBonusMultiplier(soulType, soulTier);
                if (multiplier <= 0.0F) continue;

                float bonusDamage = physicalDamage * multiplier;
                if (bonusDamage <= 0.0F) continue;

                DamageSource elementalSource = createPhysicalSoulBonusSource(attacker, soulType, soulTier);
                if (elementalSource == null) continue;

                // Clearing the hurt cooldown before and after each bonus hit keeps the
                // invulnerability window of the previous hit from blocking or reducing this one or
                // the next.
                defender.invulnerableTime = 0;
                defender.hurt(elementalSource, bonusDamage);
                defender.invulnerableTime = 0;

                // Stops dealing further bonus hits once the defender has died.
                if (!defender.isAlive()) return;
            }
        } finally {
            APPLYING_PHYSICAL_SOUL_BONUS.set(false);
        }
    }

    /**
     * Returns null for a null attacker or for BATTLE, which has no elemental damage type;
     * otherwise the new source is pre-stamped with the bypass level of that soul's tier.
     */
    private static DamageSource createPhysicalSoulBonusSource(LivingEntity attacker, ElementalSoulType soulType,
                                                             ElementalSoulTier soulTier) {
        ResourceKey<DamageType> damageType = getElementalDamageType(soulType);
        if (attacker == null || damageType == null) return null;

        DamageSource source = TensuraDamageTypes.getEntityDamageSource(attacker.level(), damageType, attacker);
        setResistanceBypassLevelIfHigher(source, getSoulResistanceBypassLevel(soulType, soulTier));

        return source;
    }

    private static ResourceKey<DamageType> getElementalDamageType(ElementalSoulType soulType) {
        if (soulType == null) return null;

        return switch (soulType) {
            case FIRE -> TensuraDamageTypes.FIRE_ELEMENTAL;
            case WATER -> TensuraDamageTypes.WATER_ELEMENTAL;
            case WIND -> TensuraDamageTypes.WIND_ELEMENTAL;
            case EARTH -> TensuraDamageTypes.EARTH_ELEMENTAL;
            case SPATIAL -> TensuraDamageTypes.SPACE_ELEMENTAL;
            case LIGHT -> TensuraDamageTypes.LIGHT_ELEMENTAL;
            case DARK -> TensuraDamageTypes.DARKNESS_ELEMENTAL;
            case BATTLE -> null;
        };
    }

    /**
     * Matches only when the source carries an ability instance whose skill is the registered Magic
     * Aura skill, compared by identity.
     */
    private static boolean isMagicAuraDamage(DamageSource source) {
        if (source == null || source.tensura$getAbilityInstance() == null) return false;
        return source.tensura$getAbilityInstance().getSkill() == ExtraSkills.MAGIC_AURA.get();
    }

    /**
     * Uses the same filter as the bonus-hit loop, so it returns true exactly when at least one
     * bonus hit would be attempted by that loop's multiplier test.
     */
    private static boolean hasPhysicalSoulBonus(LivingEntity attacker) {
        if (attacker == null) return false;

        for (ElementalSoulEntry soul : getElementalSoulStorage(attacker).getElementalSouls()) {
            if (soul == null || soul.getType() == null || soul.getTier() == null) continue;
            if (soul.getType().isNormalElement()
                    && soul.getTier() != ElementalSoulTier.NONE
                    && getPhysicalSoulBonusMultiplier(soul.getType(), soul.getTier()) > 0.0F) return true;
        }

        return false;
    }

    private static float getPhysicalSoulBonusMultiplier(ElementalSoulType soulType, ElementalSoulTier tier) {
        if (soulType == null || tier == null || tier == ElementalSoulTier.NONE) return 0.0F;
        if (soulType == ElementalSoulType.BATTLE) return 0.0F;

        return getPhysicalHitBonusFraction(soulType, tier);
    }

    /**
     * Battlewill is tested first, so a battlewill source counts as BATTLE even if it also carries
     * an element tag.
     */
    private static ElementalSoulType resolveIncomingElement(DamageSource source) {
        if (source == null) return null;

        Entity sourceEntity = source.getEntity();

        if (TensuraDamageHelper.isBattlewill(source, sourceEntity)) return ElementalSoulType.BATTLE;

        return resolveIncomingNormalElement(source);
    }

    /**
     * The first matching test wins in the fixed order fire, water, wind, earth, spatial, light,
     * dark; a source with several element tags counts as the earliest.
     */
    private static ElementalSoulType resolveIncomingNormalElement(DamageSource source) {
        if (source == null) return null;

        if (TensuraDamageHelper.isFireDamage(source)) return ElementalSoulType.FIRE;
        if (TensuraDamageHelper.isWaterDamage(source)) return ElementalSoulType.WATER;
        if (TensuraDamageHelper.isWindDamage(source)) return ElementalSoulType.WIND;
        if (TensuraDamageHelper.isEarthDamage(source)) return ElementalSoulType.EARTH;
        if (TensuraDamageHelper.isSpatialDamage(source)) return ElementalSoulType.SPATIAL;
        if (TensuraDamageHelper.isLightDamage(source)) return ElementalSoulType.LIGHT;
        if (TensuraDamageHelper.isDarkDamage(source)) return ElementalSoulType.DARK;

        return null;
    }

    public static void applySoulPiercingToSource(LivingEntity attacker, DamageSource source) {
        if (!ElementalSoulsFeature.isEnabled()) return;
        if (source == null) return;

        applySoulPiercingToSource(attacker, source, resolveIncomingElement(source));
    }

    /**
     * Callers that already know the element use this overload to avoid resolving it again; a null
     * element does nothing.
     */
    public static void applySoulPiercingToSource(LivingEntity attacker, DamageSource source, ElementalSoulType incomingElement) {
        if (!ElementalSoulsFeature.isEnabled()) return;
        applySoulResistanceBypassMetadata(attacker, source, incomingElement);
    }

    /**
     * Bypass level 1 or more: normal souls from MEDIUM up, battle souls from HIGH up.
     */
    public static boolean canSoulPierceElementalResistance(LivingEntity attacker, ElementalSoulType incomingElement) {
        return ElementalSoulsFeature.isEnabled()
                && getSoulResistanceBypassLevel(incomingElement, getSoulTier(attacker, incomingElement)) >= 1.0F;
    }

    /**
     * Bypass level 2 is reached only at SUPREME tier, for normal and battle souls alike.
     */
    public static boolean canSoulPierceElementalNullification(LivingEntity attacker, ElementalSoulType incomingElement) {
        return ElementalSoulsFeature.isEnabled()
                && getSoulResistanceBypassLevel(incomingElement, getSoulTier(attacker, incomingElement)) >= 2.0F;
    }

    public static boolean shouldSuppressSpatialSoulSeverance(DamageSource source, LivingEntity target) {
        if (!ElementalSoulsFeature.isEnabled()) return false;
        if (source == null || target == null) return false;

        return shouldSuppressSpatialSoulSeverance(getSourceLiving(source), target, source);
    }

    /**
     * Returns true only for spatial damage against a target with Spatial Attack Nullification
     * toggled on, from an attacker whose spatial soul reaches bypass level 2 (SUPREME); as a side
     * effect it raises the source's bypass level to 2.
     */
    public static boolean shouldSuppressSpatialSoulSeverance(LivingEntity attacker, LivingEntity target, DamageSource source) {
        if (!ElementalSoulsFeature.isEnabled()) return false;
        if (attacker == null || target == null || source == null) return false;
        if (!isSpatialSoulDamageSource(source)) return false;
        if (!SkillUtils.isSkillToggled(target, ResistanceSkills.SPATIAL_ATTACK_NULLIFICATION.get())) return false;

        ElementalSoulTier spatialTier = getSoulTier(attacker, ElementalSoulType.SPATIAL);
        if (getSoulResistanceBypassLevel(ElementalSoulType.SPATIAL, spatialTier) < 2.0F) return false;

        setResistanceBypassLevelIfHigher(source, 2.0F);
        return true;
    }

    private static boolean isSpatialSoulDamageSource(DamageSource source) {
        if (source == null) return false;

        // Counts a source as spatial if its ability element is SPACE or the damage helper reports
        // spatial damage.
        return source.tensura$getElement() == Element.SPACE || TensuraDamageHelper.isSpatialDamage(source);
    }

    private static void applySoulResistanceBypassMetadata(LivingEntity attacker, DamageSource source, ElementalSoulType incomingElement) {
        if (attacker == null || source == null || incomingElement == null) return;

        ElementalSoulTier attackerTier = getSoulTier(attacker, incomingElement);
        // An attacker without a soul of the incoming element leaves the source's bypass level as
        // it was.
        if (attackerTier == ElementalSoulTier.NONE) return;

        float bypassLevel = getSoulResistanceBypassLevel(incomingElement, attackerTier);
        setResistanceBypassLevelIfHigher(source, bypassLevel);
    }

    private static void setResistanceBypassLevelIfHigher(DamageSource source, float bypassLevel) {
        if (source == null || bypassLevel <= 0.0F) return;

        // Only ever raises the level, so several callers can stamp the same source and the highest
        // value stays; zero or negative levels are ignored.
        if (source.tensura$getResistanceBypassLevel() < bypassLevel) source.tensura$setResistanceBypassLevel(bypassLevel);
    }

    private static float getSoulResistanceBypassLevel(ElementalSoulType soulType, ElementalSoulTier tier) {
        if (soulType == null || tier == null || tier == ElementalSoulTier.NONE) return 0.0F;

        if (soulType == ElementalSoulType.BATTLE) return getBattleSoulResistanceBypassLevel(tier);

        return getNormalSoulResistanceBypassLevel(tier);
    }

    /**
     * Normal souls: LESSER gives no bypass, MEDIUM through GRAND give 1, SUPREME gives 2.
     */
    private static float getNormalSoulResistanceBypassLevel(ElementalSoulTier tier) {
        return switch (tier) {
            case LESSER -> 0.0F;
            case MEDIUM, HIGH, GREATER, GRAND -> 1.0F;
            case SUPREME -> 2.0F;
            case NONE -> 0.0F;
        };
    }

    /**
     * Battle souls need one tier more than normal ones to reach level 1.
     */
    private static float getBattleSoulResistanceBypassLevel(ElementalSoulTier tier) {
        return switch (tier) {
            case LESSER, MEDIUM -> 0.0F;
            case HIGH, GREATER, GRAND -> 1.0F;
            case SUPREME -> 2.0F;
            case NONE -> 0.0F;
        };
    }

    /**
     * Worked example with 12 fire damage and a flame boost attribute of 1.5, so base 8, and a
     * boost value v: ADD_TO_BASE gives 12 + 8v, MINIMUM_BASE_MULTIPLIER gives max(12, 8v),
     * MULTIPLY_TOTAL gives 12v.
     */
    private static float applyOffensiveRules(LivingEntity attacker, ElementalSoulType incomingElement, float damage) {
        if (attacker == null || incomingElement == null || damage <= 0.0F) return damage;

        ElementalSoulTier attackerTier = getSoulTier(attacker, incomingElement);
        if (attackerTier == ElementalSoulTier.NONE) return damage;

        if (incomingElement == ElementalSoulType.BATTLE) return applyBattleSoulOffense(attackerTier, damage);

        float baseDamage = estimatePreTensuraElementBoostDamage(attacker, incomingElement, damage);
        float value = getDamageBoostValue(incomingElement, attackerTier);

        return switch (getDamageBoostMode(incomingElement)) {
            case ADD_TO_BASE -> damage + (baseDamage * value);
            case MINIMUM_BASE_MULTIPLIER -> Math.max(damage, baseDamage * value);
            case MULTIPLY_TOTAL -> damage * value;
        };
    }

    /**
     * The multiplier is clamped to at least 1 and the max also holds, so battle offense never
     * lowers damage; e.g. 10 damage at a fallback multiplier of 3 gives 30.
     */
    private static float applyBattleSoulOffense(ElementalSoulTier attackerTier, float damage) {
        return Math.max(damage, damage * getBattleDamageMultiplier(attackerTier));
    }

    /**
     * Battle damage ignores the defender's souls; normal damage is first halved for a battle-soul
     * defender, then the same-element rule may decide the result outright, and only otherwise does
     * weakness or resistance apply.
     */
    private static float applyDefensiveRules(LivingEntity defender, LivingEntity attacker,
                                             ElementalSoulType incomingElement, float damage) {

        if (incomingElement == ElementalSoulType.BATTLE) return damage;

        float adjustedDamage = applyBattleSoulDefense(defender, incomingElement, damage);

        DamageRuleResult sameElementResult = applySameElementTierRule(defender, attacker, incomingElement, adjustedDamage);
        if (sameElementResult.handled()) return sameElementResult.damage();

        if (hasOpposingSoulCancellation(defender, incomingElement)) return adjustedDamage;

        return applyWeaknessResistance(defender, incomingElement, adjustedDamage);
    }

    private static float applyBattleSoulDefense(LivingEntity defender, ElementalSoulType incomingElement, float damage) {
        if (incomingElement.isNormalElement() && hasSoul(defender, ElementalSoulType.BATTLE)) return damage * BATTLE_SOUL_DEFENSE;

        return damage;
    }

    /**
     * With a defender soul of the incoming element, the attacker must match or exceed its tier
     * level or the damage is zeroed; a match halves it, e.g. 10 fire against a battle-and-fire
     * defender of equal tier becomes 10 × 0.5 × 0.5 = 2.5, and weakness rules are skipped.
     */
    private static DamageRuleResult applySameElementTierRule(LivingEntity defender, LivingEntity attacker,
                                                             ElementalSoulType incomingElement, float damage) {
        if (!incomingElement.isNormalElement()) return DamageRuleResult.notHandled(damage);
        if (!hasSoul(defender, incomingElement)) return DamageRuleResult.notHandled(damage);

        ElementalSoulTier defenderTier = getSoulTier(defender, incomingElement);
        if (defenderTier == ElementalSoulTier.NONE) return DamageRuleResult.notHandled(damage);

        ElementalSoulTier attackerTier = getSoulTier(attacker, incomingElement);
        if (attackerTier == ElementalSoulTier.NONE) return DamageRuleResult.handled(0.0F);

        if (attackerTier.level() < defenderTier.level()) return DamageRuleResult.handled(0.0F);

        return DamageRuleResult.handled(damage * SAME_ELEMENT_ALLOWED_DEFENSE);
    }

    /**
     * True when the defender's souls make it both weak and resistant to the incoming element; the
     * damage then passes on unchanged, matching what applyWeaknessResistance returns in that case.
     */
    private static boolean hasOpposingSoulCancellation(LivingEntity defender, ElementalSoulType incomingElement) {
        if (!incomingElement.isNormalElement()) return false;

        boolean hasWeaknessToIncoming = false;
        boolean hasResistanceToIncoming = false;

        // Soul tier is not checked here, so every stored non-battle soul type counts.
        for (ElementalSoulEntry soul : getElementalSoulStorage(defender).getElementalSouls()) {
            ElementalSoulType soulType = soul.getType();
            if (soulType == null || soulType == ElementalSoulType.BATTLE) continue;

            if (getWeaknessFor(soulType) == incomingElement) hasWeaknessToIncoming = true;

            if (getResistanceFor(soulType) == incomingElement) hasResistanceToIncoming = true;
        }

        return hasWeaknessToIncoming && hasResistanceToIncoming;
    }

    /**
     * E.g. a defender with a fire soul hit by 10 water damage takes 20, and one with a water soul
     * hit by 10 fire damage takes 5.
     */
    private static float applyWeaknessResistance(LivingEntity defender, ElementalSoulType incomingElement, float damage) {
        boolean weak = false;
        boolean resistant = false;

        for (ElementalSoulEntry soul : getElementalSoulStorage(defender).getElementalSouls()) {
            ElementalSoulType soulType = soul.getType();
            if (soulType == null || soulType == ElementalSoulType.BATTLE) continue;

            if (getWeaknessFor(soulType) == incomingElement) weak = true;

            if (getResistanceFor(soulType) == incomingElement) resistant = true;
        }

        if (weak && resistant) return damage;

        if (weak) return damage * WEAKNESS_MULTIPLIER;

        if (resistant) return damage * RESISTANCE_MULTIPLIER;

        return damage;
    }


    // Divides out Tensura's elemental boost attribute to approximate the unboosted damage.
    private static float estimatePreTensuraElementBoostDamage(LivingEntity attacker, ElementalSoulType incomingElement,
                                                              float damage) {
        // E.g. 12 fire damage with a flame boost of 1.5 gives an estimated base of 8.
        float boost = getTensuraElementalBoost(attacker, incomingElement);
        if (boost <= 0.0F) return damage;

        return damage / boost;
    }

    private static float getTensuraElementalBoost(LivingEntity attacker, ElementalSoulType incomingElement) {
        if (attacker == null || incomingElement == null || !incomingElement.isNormalElement()) return 1.0F;

        double value = switch (incomingElement) {
            case FIRE -> attacker.getAttributeValue(TensuraAttributes.FLAME_BOOST);
            case WATER -> attacker.getAttributeValue(TensuraAttributes.WATER_BOOST);
            case WIND -> attacker.getAttributeValue(TensuraAttributes.WIND_BOOST);
            case EARTH -> attacker.getAttributeValue(TensuraAttributes.EARTH_BOOST);
            case SPATIAL -> attacker.getAttributeValue(TensuraAttributes.SPACE_BOOST);
            case LIGHT -> attacker.getAttributeValue(TensuraAttributes.LIGHT_BOOST);
            case DARK -> attacker.getAttributeValue(TensuraAttributes.DARKNESS_BOOST);
            case BATTLE -> 1.0D;
        };

        // NaN, infinite or non-positive attribute values fall back to 1, so the division above
        // leaves damage unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value) || value <= 0.0D) return 1.0F;

        return (float) value;
    }

    private static STElementalSoulsConfig getConfig() {
        STElementalSoulsConfig config = ConfigRegistry.getConfig(STElementalSoulsConfig.class);
        // Falls back to the default-constructed config when none is registered.
        return config != null ? config : DEFAULT_CONFIG;
    }

    public static boolean boostsPhysicalBattleMeleeHits() {
        return getConfig().battleSoulBoostsPhysicalMeleeHits;
    }

    /**
     * BATTLE always multiplies the total; a null configured mode falls back to
     * MINIMUM_BASE_MULTIPLIER for fire and ADD_TO_BASE for the other elements.
     */
    public static STElementalSoulsConfig.DamageBoostMode getDamageBoostMode(ElementalSoulType type) {
        STElementalSoulsConfig.DamageBoostMode mode = switch (type) {
            case FIRE -> getConfig().fireDamageBoostMode;
            case WATER -> getConfig().waterDamageBoostMode;
            case WIND -> getConfig().windDamageBoostMode;
            case EARTH -> getConfig().earthDamageBoostMode;
            case SPATIAL -> getConfig().spatialDamageBoostMode;
            case LIGHT -> getConfig().lightDamageBoostMode;
            case DARK -> getConfig().darkDamageBoostMode;
            case BATTLE -> STElementalSoulsConfig.DamageBoostMode.MULTIPLY_TOTAL;
        };

        return mode != null ? mode : (type == ElementalSoulType.FIRE
                ? STElementalSoulsConfig.DamageBoostMode.MINIMUM_BASE_MULTIPLIER
                : STElementalSoulsConfig.DamageBoostMode.ADD_TO_BASE);
    }

    public static float getDamageBoostValue(ElementalSoulType type, ElementalSoulTier tier) {
        // NONE tier returns the neutral value for the mode: 0 when added to the base, 1 when used
        // as a multiplier.
        if (tier == ElementalSoulTier.NONE) {
            return getDamageBoostMode(type) == STElementalSoulsConfig.DamageBoostMode.ADD_TO_BASE ? 0.0F : 1.0F;
        }

        if (type == ElementalSoulType.BATTLE) return getBattleDamageMultiplier(tier);

        List<?> values = switch (type) {
            case FIRE -> getConfig().fireDamageBoostValues;
            case WATER -> getConfig().waterDamageBoostValues;
            case WIND -> getConfig().windDamageBoostValues;
            case EARTH -> getConfig().earthDamageBoostValues;
            case SPATIAL -> getConfig().spatialDamageBoostValues;
            case LIGHT -> getConfig().lightDamageBoostValues;
            case DARK -> getConfig().darkDamageBoostValues;
            case BATTLE -> getConfig().battleDamageMultipliers;
        };

        // Fallback when the config list has no usable entry: fire uses 3 + 0.5 per tier level,
        // other elements use the tier's normal multiplier.
        float fallback = type == ElementalSoulType.FIRE
                ? 3.0F + (tier.level() * 0.5F)
                : (float) tier.normalMultiplier();

        return tierValue(values, tier, fallback);
    }

    public static float getBattleDamageMultiplier(ElementalSoulTier tier) {
        if (tier == ElementalSoulTier.NONE) return 1.0F;

        // Fallback is 8 for SUPREME and tier level + 1 otherwise; the result is never below 1,
        // even if the config lists a smaller value.
        float fallback = tier == ElementalSoulTier.SUPREME ? 8.0F : tier.level() + 1.0F;
        return Math.max(1.0F, tierValue(getConfig().battleDamageMultipliers, tier, fallback));
    }


    /**
     * Returns the fraction of a physical hit dealt again as an elemental bonus hit; BATTLE and
     * NONE always give 0.
     */
    public static float getPhysicalHitBonusFraction(ElementalSoulType type, ElementalSoulTier tier) {
        if (type == ElementalSoulType.BATTLE || tier == ElementalSoulTier.NONE) return 0.0F;

        List<?> values = switch (type) {
            case FIRE -> getConfig().firePhysicalHitBonusFractions;
            case WATER -> getConfig().waterPhysicalHitBonusFractions;
            case WIND -> getConfig().windPhysicalHitBonusFractions;
            case EARTH -> getConfig().earthPhysicalHitBonusFractions;
            case SPATIAL -> getConfig().spatialPhysicalHitBonusFractions;
            case LIGHT -> getConfig().lightPhysicalHitBonusFractions;
            case DARK -> getConfig().darkPhysicalHitBonusFractions;
            case BATTLE -> List.of();
        };

        float fallback;
        // Fire's fallbacks peak at 0.75 while other elements reach 1.0 at SUPREME.
        if (type == ElementalSoulType.FIRE) {
            fallback = switch (tier) {
                case LESSER -> 0.25F;
                case SUPREME -> 0.75F;
                default -> 0.50F;
            };
        } else {
            fallback = switch (tier) {
                case LESSER, MEDIUM -> 0.25F;
                case HIGH, GREATER -> 0.50F;
                case GRAND -> 0.75F;
                case SUPREME -> 1.0F;
                case NONE -> 0.0F;
            };
        }

        return tierValue(values, tier, fallback);
    }

    // Reads the configured value for the tier (list index = tier level - 1), falling back on missing or invalid entries.
    private static float tierValue(List<?> values, ElementalSoulTier tier, float fallback) {
        int index = tier.level() - 1;
        if (values == null || index < 0 || index >= values.size()) return fallback;

        Object value = values.get(index);
        if (!(value instanceof Number number)) return fallback;

        double numberValue = number.doubleValue();
        if (!Double.isFinite(numberValue) || numberValue < 0.0D || numberValue > Float.MAX_VALUE) return fallback;

        return (float) numberValue;
    }

    /**
     * Weakness cycle: fire to water, water to wind, wind to spatial, spatial to earth, earth to
     * fire; light and dark are each weak to the other.
     */
    private static ElementalSoulType getWeaknessFor(ElementalSoulType soulType) {
        return switch (soulType) {
            case FIRE -> ElementalSoulType.WATER;
            case WATER -> ElementalSoulType.WIND;
            case WIND -> ElementalSoulType.SPATIAL;
            case EARTH -> ElementalSoulType.FIRE;
            case SPATIAL -> ElementalSoulType.EARTH;
            case LIGHT -> ElementalSoulType.DARK;
            case DARK -> ElementalSoulType.LIGHT;
            case BATTLE -> null;
        };
    }

    /**
     * Resistances run the five-element cycle the other way; light, dark and battle resist nothing.
     */
    private static ElementalSoulType getResistanceFor(ElementalSoulType soulType) {
        return switch (soulType) {
            case FIRE -> ElementalSoulType.EARTH;
            case WATER -> ElementalSoulType.FIRE;
            case WIND -> ElementalSoulType.WATER;
            case EARTH -> ElementalSoulType.SPATIAL;
            case SPATIAL -> ElementalSoulType.WIND;
            case LIGHT, DARK, BATTLE -> null;
        };
    }

    /**
     * A null entity or type counts as having no soul (NONE).
     */
    private static ElementalSoulTier getSoulTier(LivingEntity entity, ElementalSoulType soulType) {
        if (entity == null || soulType == null) return ElementalSoulTier.NONE;
        return getElementalSoulStorage(entity).getTier(soulType);
    }

    private static boolean hasSoul(LivingEntity entity, ElementalSoulType soulType) {
        return entity != null && soulType != null && getElementalSoulStorage(entity).hasElementalSoul(soulType);
    }

    private static STExtrasElementalSoulStorage getElementalSoulStorage(LivingEntity entity) {
        return STExtarsStorage.elementalSouls(entity);
    }

    /**
     * Returns null when the causing entity is missing or not living; the source itself must be
     * non-null.
     */
    private static LivingEntity getSourceLiving(DamageSource source) {
        Entity entity = source.getEntity();
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * handled means the same-element rule fixed the final damage and the later defensive steps are
     * skipped.
     */
    private record DamageRuleResult(boolean handled, float damage) {

        private static DamageRuleResult handled(float damage) {
            return new DamageRuleResult(true, damage);
        }

        private static DamageRuleResult notHandled(float damage) {
            return new DamageRuleResult(false, damage);
        }
    }
}

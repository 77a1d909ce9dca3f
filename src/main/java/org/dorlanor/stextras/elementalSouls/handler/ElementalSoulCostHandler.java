/*
 * Adjusts the aura and magicule cost of a skill use according to the caster's elemental soul
 * tiers. applySkillCostModifiers clamps both costs to zero or more and returns them unchanged when
 * the feature is off or the entity, instance or skill is missing. Otherwise it asks
 * ElementalSoulSkillResolver which soul type the skill and mode match. A BATTLE match is handed to
 * applyBattlewillAuraCostReduction, which only ever lowers aura cost. Any other match lowers both
 * costs, and only at SUPREME tier. Tiers are read from per-entity storage, and a missing entity or
 * storage counts as NONE.
 */
package org.dorlanor.stextras.elementalSouls.handler;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulSkillResolver;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;

public final class ElementalSoulCostHandler {
    private static final double NORMAL_SUPREME_MATCHING_COST_MULTIPLIER = 0.5D;
    private static final double BATTLE_GRAND_AURA_COST_MULTIPLIER = 0.75D;
    private static final double BATTLE_SUPREME_AURA_COST_MULTIPLIER = 0.5D;

    private ElementalSoulCostHandler() {
    }

    public static CostResult applySkillCostModifiers(
            LivingEntity entity,
            ManasSkillInstance instance,
            int mode,
            double auraCost,
            double magiculeCost
    ) {
        auraCost = sanitizeCost(auraCost);
        magiculeCost = sanitizeCost(magiculeCost);

        if (!ElementalSoulsFeature.isEnabled()) {
            return new CostResult(auraCost, magiculeCost);
        }

        if (entity == null || instance == null || instance.getSkill() == null) {
            return new CostResult(auraCost, magiculeCost);
        }

        ElementalSoulType matchingSoulType = ElementalSoulSkillResolver.resolve(instance, mode);

        // The BATTLE branch returns with magicule cost untouched. Aura cost is reduced only if the
        // resolver also reports the skill as battlewill.
        if (matchingSoulType == ElementalSoulType.BATTLE) {
            auraCost = applyBattlewillAuraCostReduction(entity, instance, auraCost);
            return new CostResult(auraCost, magiculeCost);
        }

        if (matchingSoulType == null) {
            return new CostResult(auraCost, magiculeCost);
        }

        ElementalSoulTier matchingTier = getSoulTier(entity, matchingSoulType);

        // Only SUPREME reduces the cost; every other tier, including NONE, leaves it as it is. For
        // example, aura 40 and magicule 20 become 20 and 10.
        if (matchingTier == ElementalSoulTier.SUPREME) {
            auraCost *= NORMAL_SUPREME_MATCHING_COST_MULTIPLIER;
            magiculeCost *= NORMAL_SUPREME_MATCHING_COST_MULTIPLIER;
        }

        return new CostResult(auraCost, magiculeCost);
    }

    /**
     * Public so callers can apply the battle reduction alone. It sanitizes again because it may be
     * called without applySkillCostModifiers. For example, aura 100 becomes 75 at GRAND tier and
     * 50 at SUPREME tier.
     */
    public static double applyBattlewillAuraCostReduction(
            LivingEntity entity,
            ManasSkillInstance instance,
            double auraCost
    ) {
        auraCost = sanitizeCost(auraCost);

        if (!ElementalSoulsFeature.isEnabled()) {
            return auraCost;
        }

        if (entity == null || instance == null) {
            return auraCost;
        }

        // A zero cost returns early and skips the storage lookup, since no multiplier could change
        // it.
        if (auraCost <= 0.0D) {
            return auraCost;
        }

        if (!ElementalSoulSkillResolver.isBattlewill(instance)) {
            return auraCost;
        }

        ElementalSoulTier battleTier = getSoulTier(entity, ElementalSoulType.BATTLE);

        if (battleTier == ElementalSoulTier.SUPREME) {
            return auraCost * BATTLE_SUPREME_AURA_COST_MULTIPLIER;
        }

        if (battleTier == ElementalSoulTier.GRAND) {
            return auraCost * BATTLE_GRAND_AURA_COST_MULTIPLIER;
        }

        return auraCost;
    }

    /**
     * Negative costs are clamped to zero, so the multipliers never act on a negative number.
     */
    private static double sanitizeCost(double cost) {
        return Math.max(0.0D, cost);
    }

    /**
     * Returning NONE instead of null lets callers compare tiers with == and no null checks.
     */
    private static ElementalSoulTier getSoulTier(LivingEntity entity, ElementalSoulType soulType) {
        if (entity == null || soulType == null) {
            return ElementalSoulTier.NONE;
        }

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(entity);
        return storage == null ? ElementalSoulTier.NONE : storage.getTier(soulType);
    }

    public record CostResult(double auraCost, double magiculeCost) {
    }
}

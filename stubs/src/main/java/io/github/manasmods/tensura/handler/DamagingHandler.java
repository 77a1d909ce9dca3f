// Stand-in for Tensura (stubs/): Tensura's damage pipeline for a hurt living entity (skill damage events, element boosts, magic interference, resist skills, severance).
package io.github.manasmods.tensura.handler;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class DamagingHandler {
    private DamagingHandler() {
    }

    /** Host hook, called by LivingEntity.hurt before health is lowered: the damage left after Tensura's rules (0 = cancelled). */
    public static float onLivingHurt(LivingEntity defender, DamageSource source, float amount) {
        SkillStorage skills = SkillAPI.getSkillsFrom(defender);
        Changeable<Float> damage = Changeable.of(amount);
        if (SkillEvents.SKILL_DAMAGE_PRE_CALCULATION.invoker().calculate(skills, defender, source, damage).isFalse()) return 0.0F;
        applyResistanceAttributes(defender, source, damage);
        applyMagicInterference(defender, source, damage);
        if (SkillEvents.SKILL_DAMAGE_CALCULATION.invoker().calculate(skills, defender, source, damage).isFalse()) return 0.0F;
        float result = damage.get() == null ? 0.0F : damage.get();
        for (ManasSkillInstance instance : skills.getLearnedSkills()) {
            if (instance.isToggled() && instance.getSkill() instanceof ResistSkill resist) result = resist.applyResistance(source, result);
        }
        if (result > 0.0F && TensuraDamageHelper.isSeveranceDamage(source, defender, true)) {
            IExistence existence = TensuraStorages.getExistenceFrom(defender);
            existence.setSeverance(existence.getSeverance() + result);
        }
        return Math.max(0.0F, result);
    }

    /** Elemental damage is multiplied by the attacker's element boost; the defender's magic interference weakens the boost. */
    public static void applyResistanceAttributes(LivingEntity defender, DamageSource source, Changeable<Float> amount) {
        Element element = source.tensura$getElement();
        if (element == null || !(source.getEntity() instanceof LivingEntity attacker)) return;
        double boost = attacker.getAttributeValue(boostOf(element));
        double interference = Math.min(1.0, Math.max(0.0, defender.getAttributeValue(TensuraAttributes.MAGIC_INTERFERENCE)));
        if (boost > 1.0) boost = 1.0 + (boost - 1.0) * (1.0 - interference);
        amount.set((float) (amount.get() * boost));
    }

    /** Magic damage (elemental, or from a non-battlewill skill) is reduced by the defender's magic interference fraction. */
    public static void applyMagicInterference(LivingEntity defender, DamageSource source, Changeable<Float> amount) {
        ManasSkillInstance ability = source.tensura$getAbilityInstance();
        boolean magic = source.tensura$getElement() != null || (ability != null && !(ability.getSkill() instanceof Battlewill));
        if (!magic) return;
        double interference = Math.min(1.0, Math.max(0.0, defender.getAttributeValue(TensuraAttributes.MAGIC_INTERFERENCE)));
        amount.set((float) (amount.get() * (1.0 - interference)));
    }

    private static Holder<Attribute> boostOf(Element element) {
        return switch (element) {
            case FIRE -> TensuraAttributes.FLAME_BOOST;
            case WATER -> TensuraAttributes.WATER_BOOST;
            case WIND -> TensuraAttributes.WIND_BOOST;
            case EARTH -> TensuraAttributes.EARTH_BOOST;
            case SPACE -> TensuraAttributes.SPACE_BOOST;
            case LIGHT -> TensuraAttributes.LIGHT_BOOST;
            case DARKNESS -> TensuraAttributes.DARKNESS_BOOST;
        };
    }
}

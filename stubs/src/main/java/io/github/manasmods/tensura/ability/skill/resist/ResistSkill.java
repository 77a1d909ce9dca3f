// Stand-in for Tensura (stubs/): a resistance (halves) or nullification (blocks) skill against one element, unless bypassed.
package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class ResistSkill extends Skill {
    private final Element element;
    private final boolean nullification;

    public ResistSkill(Element element, boolean nullification) {
        super(SkillType.RESISTANCE);
        this.element = element;
        this.nullification = nullification;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        instance.setToggled(true);
    }

    public boolean isResistedDamage(DamageSource source) {
        return switch (element) {
            case FIRE -> TensuraDamageHelper.isFireDamage(source);
            case WATER -> TensuraDamageHelper.isWaterDamage(source);
            case WIND -> TensuraDamageHelper.isWindDamage(source);
            case EARTH -> TensuraDamageHelper.isEarthDamage(source);
            case SPACE -> TensuraDamageHelper.isSpatialDamage(source);
            case LIGHT -> TensuraDamageHelper.isLightDamage(source);
            case DARKNESS -> TensuraDamageHelper.isDarkDamage(source);
        };
    }

    public boolean isResistanceBypass(DamageSource source) {
        return source.tensura$getResistanceBypassLevel() >= 1.0F;
    }

    public boolean isNullificationBypass(DamageSource source) {
        return source.tensura$getResistanceBypassLevel() >= 2.0F;
    }

    /** The damage left after this skill: nullification blocks it, resistance halves it, unless the source bypasses them. */
    public float applyResistance(DamageSource source, float amount) {
        if (!isResistedDamage(source)) return amount;
        if (nullification) {
            if (!isNullificationBypass(source)) return 0.0F;
            return isResistanceBypass(source) ? amount : amount * 0.5F;
        }
        return isResistanceBypass(source) ? amount : amount * 0.5F;
    }
}

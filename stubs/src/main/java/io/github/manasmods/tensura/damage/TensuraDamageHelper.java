// Stand-in for Tensura (stubs/): classifies damage sources by element, battlewill, physical hit and severance.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Element;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TensuraDamageHelper {
    private TensuraDamageHelper() {
    }

    private static boolean isElement(DamageSource source, Element element, ResourceKey<DamageType> type) {
        return source.tensura$getElement() == element || source.is(type);
    }

    public static boolean isFireDamage(DamageSource source) {
        return isElement(source, Element.FIRE, TensuraDamageTypes.FIRE_ELEMENTAL);
    }

    public static boolean isWaterDamage(DamageSource source) {
        return isElement(source, Element.WATER, TensuraDamageTypes.WATER_ELEMENTAL);
    }

    public static boolean isWindDamage(DamageSource source) {
        return isElement(source, Element.WIND, TensuraDamageTypes.WIND_ELEMENTAL);
    }

    public static boolean isEarthDamage(DamageSource source) {
        return isElement(source, Element.EARTH, TensuraDamageTypes.EARTH_ELEMENTAL);
    }

    public static boolean isSpatialDamage(DamageSource source) {
        return isElement(source, Element.SPACE, TensuraDamageTypes.SPACE_ELEMENTAL);
    }

    public static boolean isLightDamage(DamageSource source) {
        return isElement(source, Element.LIGHT, TensuraDamageTypes.LIGHT_ELEMENTAL);
    }

    public static boolean isDarkDamage(DamageSource source) {
        return isElement(source, Element.DARKNESS, TensuraDamageTypes.DARKNESS_ELEMENTAL);
    }

    /** Damage from a battlewill art used by the entity. */
    public static boolean isBattlewill(DamageSource source, Entity entity) {
        return source.tensura$getAbilityInstance() != null
                && source.tensura$getAbilityInstance().getSkill() instanceof Battlewill
                && (entity == null || source.getEntity() == entity);
    }

    /** A non-elemental hit dealt directly by its causing entity (melee or battlewill). */
    public static boolean isPhysicalAttack(DamageSource source) {
        return source.tensura$getElement() == null && source.getEntity() != null && source.getDirectEntity() == source.getEntity()
                && (source.tensura$getAbilityInstance() == null || source.tensura$getAbilityInstance().getSkill() instanceof Battlewill);
    }

    /** Spatial damage severs: it lowers the target's maximum health until healed by Tensura's means. */
    public static boolean isSeveranceDamage(DamageSource source, LivingEntity target, boolean countEngraving) {
        return isSpatialDamage(source) && target.isAlive();
    }
}

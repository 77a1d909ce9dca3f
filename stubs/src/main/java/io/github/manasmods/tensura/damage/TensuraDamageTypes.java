// Stand-in for Tensura (stubs/): Tensura's damage types and the element each carries.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.tensura.ability.magic.Element;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class TensuraDamageTypes {
    public static final ResourceKey<DamageType> FIRE_ELEMENTAL = key("fire_elemental");
    public static final ResourceKey<DamageType> WATER_ELEMENTAL = key("water_elemental");
    public static final ResourceKey<DamageType> WIND_ELEMENTAL = key("wind_elemental");
    public static final ResourceKey<DamageType> EARTH_ELEMENTAL = key("earth_elemental");
    public static final ResourceKey<DamageType> SPACE_ELEMENTAL = key("space_elemental");
    public static final ResourceKey<DamageType> LIGHT_ELEMENTAL = key("light_elemental");
    public static final ResourceKey<DamageType> DARKNESS_ELEMENTAL = key("darkness_elemental");
    public static final ResourceKey<DamageType> MAGIC_AURA = key("magic_aura");
    public static final ResourceKey<DamageType> BATTLEWILL = key("battlewill");

    private TensuraDamageTypes() {
    }

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    public static Element elementOf(ResourceKey<DamageType> type) {
        if (type == FIRE_ELEMENTAL) return Element.FIRE;
        if (type == WATER_ELEMENTAL) return Element.WATER;
        if (type == WIND_ELEMENTAL) return Element.WIND;
        if (type == EARTH_ELEMENTAL) return Element.EARTH;
        if (type == SPACE_ELEMENTAL) return Element.SPACE;
        if (type == LIGHT_ELEMENTAL) return Element.LIGHT;
        if (type == DARKNESS_ELEMENTAL) return Element.DARKNESS;
        return null;
    }

    /** A source of the given type caused by the entity, with the type's element set on it. */
    public static DamageSource getEntityDamageSource(Level level, ResourceKey<DamageType> type, Entity entity) {
        DamageSource source = level.damageSources().source(type, entity);
        source.tensura$setElement(elementOf(type));
        return source;
    }
}

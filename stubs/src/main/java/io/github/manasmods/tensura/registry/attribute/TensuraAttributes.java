// Stand-in for Tensura (stubs/): Tensura's entity attributes (max energy, element boosts, resistance degradation, magic interference), registered in BuiltInRegistries.ATTRIBUTE.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_MAGICULE = create("max_magicule", 100.0, 0.0, 1.0E12);
    public static final Holder<Attribute> MAX_AURA = create("max_aura", 100.0, 0.0, 1.0E12);
    public static final Holder<Attribute> MAGIC_INTERFERENCE = create("magic_interference", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> FLAME_BOOST = create("flame_boost", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> WATER_BOOST = create("water_boost", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> WIND_BOOST = create("wind_boost", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> EARTH_BOOST = create("earth_boost", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> SPACE_BOOST = create("space_boost", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> LIGHT_BOOST = create("light_boost", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> DARKNESS_BOOST = create("darkness_boost", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> LIGHT_RESIST_DEGRADATION = create("light_resist_degradation", 0.0, 0.0, 1.0E12);
    public static final Holder<Attribute> DARKNESS_RESIST_DEGRADATION = create("darkness_resist_degradation", 0.0, 0.0, 1.0E12);

    private TensuraAttributes() {
    }

    private static Holder<Attribute> create(String name, double defaultValue, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("tensura", name),
                new RangedAttribute("attribute.tensura." + name, defaultValue, min, max));
    }

    public static void init() {
    }
}

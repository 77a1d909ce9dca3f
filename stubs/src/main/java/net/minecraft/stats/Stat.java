// Stand-in for Minecraft (stubs/): one statistic (a stat type and a value, e.g. entity_killed of minecraft:zombie).
package net.minecraft.stats;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's Stat, this does not extend ObjectiveCriteria and keeps no stat formatter.
 */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() { return type; }
    public T getValue() { return value; }

    public String getName() {
        ResourceLocation typeId = BuiltInRegistries.STAT_TYPE.getKey(type);
        ResourceLocation valueId = type.keyOf(value);
        return (typeId == null ? "unknown" : typeId.toString().replace(':', '.')) + ":" + (valueId == null ? "unknown" : valueId.toString().replace(':', '.'));
    }

    @Override
    public String toString() { return "Stat{name=" + getName() + "}"; }
}

// Stand-in for Minecraft (stubs/): a kind of statistic over a registry's values (custom, entity killed...); hands out one Stat per value.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class StatType<T> implements Iterable<Stat<T>> {
    private final Registry<T> registry;
    private final Map<T, Stat<T>> map = new HashMap<>();
    private final Component displayName;

    public StatType(Registry<T> registry, Component displayName) {
        this.registry = registry;
        this.displayName = displayName;
    }

    public boolean contains(T value) { return map.containsKey(value); }

    public Stat<T> get(T value) {
        return map.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    public Component getDisplayName() { return displayName; }

    /** The id of a value of this type: custom stats are ids themselves, other values are looked up in the registry. */
    public ResourceLocation keyOf(T value) {
        return value instanceof ResourceLocation id ? id : registry.getKey(value);
    }

    @SuppressWarnings("unchecked")
    public T valueOf(ResourceLocation id) {
        return registry.get(id) != null ? registry.get(id) : this == (Object) Stats.CUSTOM ? (T) id : null;
    }

    @Override
    public java.util.Iterator<Stat<T>> iterator() { return map.values().iterator(); }
}

// Stand-in for Architectury (stubs/): a registrar kept in a map; values made on first use (game registries: at once, and added to BuiltInRegistries).
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SimpleRegistrar<T> implements Registrar<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final boolean gameRegistry;
    private final Map<ResourceLocation, Entry<? extends T>> entries = new LinkedHashMap<>();

    public SimpleRegistrar(ResourceKey<? extends Registry<T>> key, boolean gameRegistry) {
        this.key = key;
        this.gameRegistry = gameRegistry;
    }

    private final class Entry<E extends T> implements RegistrySupplier<E> {
        private final ResourceLocation id;
        private Supplier<E> supplier;
        private E value;

        Entry(ResourceLocation id, Supplier<E> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        @Override
        public ResourceLocation getRegistryId() {
            return key.location();
        }

        @Override
        public ResourceLocation getId() {
            return id;
        }

        @Override
        public boolean isPresent() {
            // Always true here, even before the supplier has run; Architectury reports false until
            // the entry is registered.
            return true;
        }

        @Override
        public E getOrNull() {
            if (supplier != null) {
                Supplier<E> s = supplier;
                supplier = null;
                value = s.get();
            }
            return value;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
        Entry<E> entry = new Entry<>(id, supplier);
        entries.put(id, entry);
        // A game-registry supplier runs at once here, not in the loader's registry event as in
        // Architectury; without a matching BuiltInRegistries registry the value stays only in this
        // map.
        if (gameRegistry) {
            Registry<T> game = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
            E value = entry.getOrNull();
            if (game != null) {
                Registry.register(game, id, value);
            }
        }
        return entry;
    }

    @Override
    public T get(ResourceLocation id) {
        Entry<? extends T> entry = entries.get(id);
        return entry == null ? null : entry.getOrNull();
    }

    @Override
    public ResourceLocation getId(T obj) {
        for (Entry<? extends T> entry : entries.values()) {
            // Each check runs that entry's pending supplier.
            if (entry.getOrNull() == obj) {
                return entry.id;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Optional<ResourceKey<T>> getKey(T obj) {
        ResourceLocation id = getId(obj);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create((ResourceKey<? extends Registry<T>>) key, id));
    }

    @Override
    public Set<ResourceLocation> getIds() {
        return Set.copyOf(entries.keySet());
    }

    @Override
    public boolean contains(ResourceLocation id) {
        return entries.containsKey(id);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (Entry<? extends T> entry : entries.values()) {
            values.add(entry.getOrNull());
        }
        return values.iterator();
    }
}

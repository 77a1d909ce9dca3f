// Stand-in for Architectury (stubs/): one registry: ids to values, registered through suppliers.
package dev.architectury.registry.registries;

import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registrar<T> extends Iterable<T> {
    <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier);

    T get(ResourceLocation id);

    ResourceLocation getId(T obj);

    Optional<ResourceKey<T>> getKey(T obj);

    Set<ResourceLocation> getIds();

    boolean contains(ResourceLocation id);

    ResourceKey<? extends Registry<T>> key();
}

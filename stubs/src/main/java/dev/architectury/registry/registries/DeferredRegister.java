// Stand-in for Architectury (stubs/): collects a mod's entries for one registry and registers them when register() runs.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<Registry<T>> key;
    private final List<Pending<? extends T>> pending = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, ResourceKey<Registry<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public Registrar<T> getRegistrar() {
        return RegistrarManager.get(modId).get(key);
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        return register(ResourceLocation.fromNamespaceAndPath(modId, id), supplier);
    }

    public <R extends T> RegistrySupplier<R> register(ResourceLocation id, Supplier<? extends R> supplier) {
        Pending<R> entry = new Pending<>(id, supplier);
        pending.add(entry);
        if (registered) {
            entry.registerTo(getRegistrar());
        }
        return entry;
    }

    /** Registers every entry made so far; later entries are registered at once. */
    public void register() {
        // A second call does nothing in this stub; Architectury throws IllegalStateException when
        // a deferred register is registered twice.
        if (registered) {
            return;
        }
        registered = true;
        Registrar<T> registrar = getRegistrar();
        for (Pending<? extends T> entry : pending) {
            entry.registerTo(registrar);
        }
    }

    private final class Pending<R extends T> implements RegistrySupplier<R> {
        private final ResourceLocation id;
        private final Supplier<? extends R> supplier;
        private RegistrySupplier<R> registered;

        Pending(ResourceLocation id, Supplier<? extends R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        void registerTo(Registrar<T> registrar) {
            registered = registrar.register(id, supplier::get);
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
            return registered != null;
        }

        @Override
        public R getOrNull() {
            return registered == null ? null : registered.getOrNull();
        }
    }
}

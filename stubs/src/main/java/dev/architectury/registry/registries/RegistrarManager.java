// Stand-in for Architectury (stubs/): hands out the registrar of a registry key (shared by all mods) and builds new registries.
package dev.architectury.registry.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistrarManager {
    private static final Map<ResourceLocation, Registrar<?>> REGISTRARS = new HashMap<>();
    private final String modId;

    private RegistrarManager(String modId) {
        this.modId = modId;
    }

    public static RegistrarManager get(String modId) {
        return new RegistrarManager(modId);
    }

    public String getModId() {
        return modId;
    }

    /** The registrar of a registry; for a game registry (items, effects...) entries are also added to it. */
    @SuppressWarnings("unchecked")
    public <T> Registrar<T> get(ResourceKey<Registry<T>> key) {
        return (Registrar<T>) REGISTRARS.computeIfAbsent(key.location(), id -> new SimpleRegistrar<>(key, true));
    }

    @SafeVarargs
    public final <T> RegistrarBuilder<T> builder(ResourceLocation registryId, T... typeGetter) {
        return new RegistrarBuilder<>(registryId);
    }

    public static final class RegistrarBuilder<T> {
        private final ResourceLocation registryId;

        private RegistrarBuilder(ResourceLocation registryId) {
            this.registryId = registryId;
        }

        public RegistrarBuilder<T> syncToClients() {
            return this;
        }

        @SuppressWarnings("unchecked")
        public Registrar<T> build() {
            ResourceKey<Registry<T>> key = ResourceKey.createRegistryKey(registryId);
            return (Registrar<T>) REGISTRARS.computeIfAbsent(registryId, id -> new SimpleRegistrar<>(key, false));
        }
    }
}

// Stand-in for Architectury (stubs/): a handle to a registry entry that exists once its register has run.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public interface RegistrySupplier<T> extends Supplier<T> {
    ResourceLocation getRegistryId();

    ResourceLocation getId();

    boolean isPresent();

    /** The value, or null while the entry is not registered yet. */
    T getOrNull();

    @Override
    default T get() {
        T value = getOrNull();
        if (value == null) {
            throw new NullPointerException("Not registered yet: " + getId());
        }
        return value;
    }

}

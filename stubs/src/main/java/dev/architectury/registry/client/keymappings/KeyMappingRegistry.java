// Stand-in for Architectury (stubs/): the key mappings mods add; the client host finds them by name to press them.
package dev.architectury.registry.client.keymappings;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingRegistry {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingRegistry() {
    }

    public static void register(KeyMapping mapping) {
        MAPPINGS.add(mapping);
    }

    public static List<KeyMapping> mappings() {
        return List.copyOf(MAPPINGS);
    }

    /** The mapping with that name (e.g. "key.stextras.config_command_one"), or null. */
    public static KeyMapping find(String name) {
        for (KeyMapping mapping : MAPPINGS) {
            if (mapping.getName().equals(name)) {
                return mapping;
            }
        }
        return null;
    }
}

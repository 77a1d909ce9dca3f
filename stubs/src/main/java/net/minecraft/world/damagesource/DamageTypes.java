// Stand-in for Minecraft (stubs/): vanilla damage type keys, and the damage type made for each key.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = create("generic");
    ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    ResourceKey<DamageType> PLAYER_ATTACK = create("player");
    ResourceKey<DamageType> MOB_ATTACK = create("mob");
    ResourceKey<DamageType> MAGIC = create("magic");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world");

    private static ResourceKey<DamageType> create(String id) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id));
    }

    /** The one DamageType of a key (data-driven in the game; here made on first use, message id from the key's path). */
    static DamageType get(ResourceKey<DamageType> key) {
        return Known.TYPES.computeIfAbsent(key, k -> {
            // Each type made here gets the record's default exhaustion of 0.1, unlike Minecraft,
            // which registers generic, generic_kill, magic and out_of_world with 0.0 and only
            // player and mob with 0.1.
            DamageType type = new DamageType(toMsgId(k.location().getPath()));
            Known.KEYS.put(type, k);
            return type;
        });
    }

    static ResourceKey<DamageType> keyOf(DamageType type) {
        return Known.KEYS.get(type);
    }

    private static String toMsgId(String path) {
        StringBuilder b = new StringBuilder();
        boolean up = false;
        for (char c : path.toCharArray()) {
            if (c == '_' || c == '/') {
                up = true;
            } else {
                b.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return path.equals("player") || path.equals("mob") ? path : b.toString();
    }

    final class Known {
        static final Map<ResourceKey<DamageType>, DamageType> TYPES = new ConcurrentHashMap<>();
        static final Map<DamageType, ResourceKey<DamageType>> KEYS = new java.util.IdentityHashMap<>();

        private Known() {
        }
    }
}

// Stand-in for ManasCore (stubs/): the race registry and each entity's race storage.
package io.github.manasmods.manascore.race.api;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.race.impl.RaceStorage;
import dev.architectury.registry.registries.RegistrarManager;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RaceAPI {
    private static final ResourceKey<Registry<ManasRace>> KEY = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "races"));
    private static final Registrar<ManasRace> REGISTRY = RegistrarManager.get("manascore").<ManasRace>builder(KEY.location()).syncToClients().build();
    // Keyed by UUID: the integrated client's player shares its server twin's storage.
    private static final Map<UUID, RaceStorage> STORAGES = new HashMap<>();

    private RaceAPI() {
    }

    public static Registrar<ManasRace> getRaceRegistry() {
        return REGISTRY;
    }

    public static ResourceKey<Registry<ManasRace>> getRaceRegistryKey() {
        return KEY;
    }

    public static Races getRaceFrom(LivingEntity entity) {
        RaceStorage storage = STORAGES.computeIfAbsent(entity.getUUID(), id -> new RaceStorage(entity));
        if (!entity.level().isClientSide()) storage.setOwner(entity);
        return storage;
    }
}

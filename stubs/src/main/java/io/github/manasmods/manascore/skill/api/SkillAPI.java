// Stand-in for ManasCore (stubs/): the skill registry and each entity's skill storage; ticks skills after every server tick.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.events.common.TickEvent;
import dev.architectury.registry.registries.Registrar;
import dev.architectury.registry.registries.RegistrarManager;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SkillAPI {
    private static final ResourceKey<Registry<ManasSkill>> KEY = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    private static final Registrar<ManasSkill> REGISTRY = RegistrarManager.get("manascore").<ManasSkill>builder(KEY.location()).syncToClients().build();
    // Keyed by UUID: the integrated client's player shares its server twin's storage (single player, no sync needed).
    private static final Map<UUID, SkillStorage> STORAGES = new HashMap<>();

    static {
        TickEvent.SERVER_POST.register(SkillAPI::tick);
    }

    private SkillAPI() {
    }

    public static Registrar<ManasSkill> getSkillRegistry() {
        return REGISTRY;
    }

    public static ResourceKey<Registry<ManasSkill>> getSkillRegistryKey() {
        return KEY;
    }

    public static SkillStorage getSkillsFrom(LivingEntity entity) {
        SkillStorage storage = STORAGES.computeIfAbsent(entity.getUUID(), id -> new SkillStorage(entity));
        if (!entity.level().isClientSide()) storage.setOwner(entity);
        return storage;
    }

    private static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            SkillStorage storage = STORAGES.get(player.getUUID());
            if (storage != null) storage.setOwner(player);
        }
        for (SkillStorage storage : new ArrayList<>(STORAGES.values())) {
            if (storage.getOwner().isAlive() && !storage.getOwner().isRemoved()) storage.tick();
        }
    }
}

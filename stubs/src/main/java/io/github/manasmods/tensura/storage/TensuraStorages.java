// Stand-in for Tensura (stubs/): finds an entity's existence, player and spirit data (kept per UUID; the client twin shares it).
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.storage.ep.Existence;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.storage.player.TensuraPlayer;
import io.github.manasmods.tensura.storage.spirit.ISpirit;
import io.github.manasmods.tensura.storage.spirit.SpiritStorage;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class TensuraStorages {
    private static final Map<UUID, Existence> EXISTENCE = new HashMap<>();
    private static final Map<UUID, TensuraPlayer> PLAYERS = new HashMap<>();
    private static final Map<UUID, SpiritStorage> SPIRITS = new HashMap<>();

    private TensuraStorages() {
    }

    public static IExistence getExistenceFrom(Entity entity) {
        return EXISTENCE.computeIfAbsent(entity.getUUID(), id -> new Existence());
    }

    public static ITensuraPlayer getPlayerDataFrom(Player player) {
        return PLAYERS.computeIfAbsent(player.getUUID(), id -> new TensuraPlayer());
    }

    public static ISpirit getSpiritFrom(LivingEntity entity) {
        SpiritStorage storage = SPIRITS.computeIfAbsent(entity.getUUID(), id -> new SpiritStorage(entity));
        if (!entity.level().isClientSide()) storage.setOwner(entity);
        return storage;
    }
}

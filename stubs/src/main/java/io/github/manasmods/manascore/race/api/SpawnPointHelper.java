// Stand-in for ManasCore (stubs/): sends a player to the world spawn after a new race is chosen.
package io.github.manasmods.manascore.race.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class SpawnPointHelper {
    private SpawnPointHelper() {
    }

    public static void teleportToNewSpawn(ServerPlayer player) {
        BlockPos spawn = player.level().getSharedSpawnPos();
        player.teleportTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }
}

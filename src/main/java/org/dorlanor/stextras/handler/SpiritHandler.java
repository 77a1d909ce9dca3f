/*
 * Listens for Tensura spirit updates. When a server player's spirit reaches a level whose id is
 * above zero, it raises that player's maximum EP by 0.0001 after a short delay. The event is
 * passed through unchanged in every case.
 */
package org.dorlanor.stextras.handler;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.event.TensuraSpiritEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SpiritHandler {

    private SpiritHandler() {}

    public static void init() {
        TensuraSpiritEvents.SPIRIT_UPDATE.register((entity, element, level) -> {
            if(!(entity instanceof ServerPlayer player)) return EventResult.pass();

            var newLevel = level.get();
            // A null level, or one with id 0 or below, leaves EP untouched.
            if (newLevel != null && newLevel.getId() > 0){
                MinecraftServer server = player.server;
                UUID playerId = player.getUUID();
                // Delay the max EP bump, then run it on the server thread
                var executor = CompletableFuture.delayedExecutor(100, TimeUnit.MILLISECONDS);
                executor.execute(
                        () -> server.execute(() -> {
                            // The player is looked up again by UUID after the delay, since the
                            // captured object may have logged out or been replaced. If no player
                            // is found, the EP increase is dropped.
                            ServerPlayer delayedPlayer = server.getPlayerList().getPlayer(playerId);
                            if (delayedPlayer == null) return;
                            EnergyHelper.increaseMaxEP(delayedPlayer, 0.0001);
                        })
                );
                return EventResult.pass();
            }

            return EventResult.pass();
        });

    }
}

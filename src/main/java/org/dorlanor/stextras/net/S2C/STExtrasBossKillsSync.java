/*
 * Sends the prestige boss kill count to one client, which stores it in client-side storage.
 * registerCommon registers the type only on a dedicated server, through STNetworkCompat, while
 * registerClient registers it together with its receiver. sendTo skips players who cannot receive
 * packets and logs a warning instead.
 */
package org.dorlanor.stextras.net.S2C;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.net.STNetworkCompat;
import org.dorlanor.stextras.net.STNetworkGuards;
import org.dorlanor.stextras.storage.STExtarsStorage;

/**
 * Server-to-client payload with the player's prestige boss kill count, which the prestige
 * requirements on the main screen show.
 */
public record STExtrasBossKillsSync(int kills) implements CustomPacketPayload {
    public static final Type<STExtrasBossKillsSync> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "sync_boss_kills"));

    /**
     * Written as a VarInt, so small counts stay short: 100 takes one byte, while 300, being above
     * 127, takes two.
     */
    public static final StreamCodec<FriendlyByteBuf, STExtrasBossKillsSync> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeVarInt(payload.kills()),
                    buf -> new STExtrasBossKillsSync(buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {
        STNetworkCompat.registerS2CType(TYPE, STREAM_CODEC);
    }

    public static void registerClient() {
        // Queued so the client storage is written on the client's main thread, not the network
        // thread.
        NetworkManager.registerReceiver(NetworkManager.s2c(), TYPE, STREAM_CODEC,
                (payload, context) -> context.queue(() -> STExtarsStorage.Client.setBossKills(payload.kills())));
    }

    public static void sendTo(ServerPlayer player, int kills) {
        // The guard covers a null player, one with no connection yet, or one that has
        // disconnected; the count is then dropped and this call does not retry it.
        if (!STNetworkGuards.canSendTo(player)) {
            Stextras.LOGGER.warn(
                    "[NETWORK_GUARD] Skipped STExtrasBossKillsSync payload because player cannot receive packets | player={}",
                    STNetworkGuards.playerName(player)
            );
            return;
        }
        NetworkManager.sendToPlayer(player, new STExtrasBossKillsSync(kills));
    }
}

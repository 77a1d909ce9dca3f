/*
 * Sends an empty client-to-server signal asking the server to confirm the player's elemental
 * souls. The client sends it only while the elemental souls feature is enabled. The receiver
 * installed by registerServer accepts it only from a server player. It then hands the confirmation
 * to ElementalSoulsHandler through the context queue, so that work runs on the server thread.
 */
package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.handler.ElementalSoulsHandler;

public record ConfirmElementalSoulsPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ConfirmElementalSoulsPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("stextras", "confirm_elemental_souls"));

    /**
     * Nothing is written or read, so the packet carries no data beyond its type identifier;
     * decoding always yields a new empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, ConfirmElementalSoulsPacket> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> {},
        (buf) -> new ConfirmElementalSoulsPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {
    }

    public static void registerServer() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), TYPE, STREAM_CODEC, (payload, context) -> {
            final Player player = context.getPlayer();
            if (player instanceof ServerPlayer serverPlayer) {
                // The queued task calls the handler without looking at the feature toggle, which
                // this class checks only in sendToServer.
                context.queue(() -> ElementalSoulsHandler.confirmElementalSouls(serverPlayer));
            }
        });
    }

    public static void sendToServer() {
        // When the feature is disabled the call returns without sending, and the caller gets no
        // sign of it.
        if (!ElementalSoulsFeature.isEnabled()) {
            return;
        }
        NetworkManager.sendToServer(new ConfirmElementalSoulsPacket());
    }
}

/*
 * A client-to-server request with no fields: sendToServer posts it, and the receiver set up by
 * registerServer replies to the sending player with a storage sync.
 */
package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;

/**
 * Sent when the skill lock screen opens. The server answers with the player's storage, so the
 * screen shows the current locked and admin-locked skills.
 */
public record OpenSkillLockScreenPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenSkillLockScreenPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("stextras", "open_skill_lock_screen"));

    /**
     * With no fields, the encoder writes nothing and the decoder reads nothing, building a new
     * empty record each time.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenSkillLockScreenPacket> STREAM_CODEC =
        StreamCodec.of((buf, pkt) -> {}, (buf) -> new OpenSkillLockScreenPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {}

    public static void registerServer() {
        // The sender comes from the network context, so the packet needs no player id.
        NetworkManager.registerReceiver(NetworkManager.c2s(), TYPE, STREAM_CODEC, (payload, context) -> {
            final Player player = context.getPlayer();
            // A sender that is not a ServerPlayer gets no reply.
            if (player instanceof ServerPlayer serverPlayer) {
                // queue runs the sync on the game thread rather than the network thread, where
                // player storage is changed.
                context.queue(() -> STExtrasPlayerStorageSync.sync(serverPlayer));
            }
        });
    }

    public static void sendToServer() {
        NetworkManager.sendToServer(new OpenSkillLockScreenPacket());
    }
}

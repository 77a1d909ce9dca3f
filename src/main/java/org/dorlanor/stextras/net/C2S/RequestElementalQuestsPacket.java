/*
 * Sends an empty request for the client's elemental souls quests, without the player storage sync.
 * The client sends it only while the feature is enabled. The server queues a task on its thread
 * that checks the toggle again. If the player exposes quest storage through ISTExtrasQuests, the
 * task sends just the ELEMENTAL_SOULS category. This is the quest half of what
 * OpenElementalScreenPacket's handler does.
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
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

public record RequestElementalQuestsPacket() implements CustomPacketPayload {

    /**
     * Both sides must use this same identifier for the receiver to match the payload.
     */
    public static final CustomPacketPayload.Type<RequestElementalQuestsPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "request_elemental_quests"));

    /**
     * The codec writes and reads nothing, so any received bytes decode to a new empty request.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestElementalQuestsPacket> STREAM_CODEC = StreamCodec.of(
        (buf, pkt) -> {},
        (buf) -> new RequestElementalQuestsPacket());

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
                // Queued so that the storage read and send happen on the server thread rather than
                // in the network callback.
                context.queue(() -> {
                    if (!ElementalSoulsFeature.isEnabled()) {
                        return;
                    }
                    // A player without quest storage gets no reply and no error; the request is
                    // simply ignored.
                    if (serverPlayer instanceof ISTExtrasQuests access) {
                        STExtrasQuestStorage storage = access.stextras$getQuests();
                        STExtrasQuestSync.sendCategoryTo(serverPlayer, storage, QuestCategory.ELEMENTAL_SOULS);
                    }
                });
            }
        });
    }

    public static void sendToServer() {
        // When the feature is off the client sends no request, so no reply arrives.
        if (!ElementalSoulsFeature.isEnabled()) {
            return;
        }
        NetworkManager.sendToServer(new RequestElementalQuestsPacket());
    }
}

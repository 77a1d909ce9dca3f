/*
 * Defines an empty packet whose server handler refreshes the client's elemental souls data. On
 * receipt a task is queued on the server thread, and it stops at once if the feature is off.
 * Otherwise it pushes the player storage sync. When the player exposes quest storage through
 * ISTExtrasQuests, it then sends only the ELEMENTAL_SOULS quest category. The client side also
 * sends nothing while the feature is disabled.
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
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * C2S packet: requests the server to re-sync quest and player storage
 * as the client opens the Elemental Souls menu.
 */
public record OpenElementalScreenPacket() implements CustomPacketPayload {

    /**
     * Both sides use this identifier: the client tags outgoing packets with it, and the receiver
     * registered in registerServer matches incoming payloads by it.
     */
    public static final CustomPacketPayload.Type<OpenElementalScreenPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("stextras", "open_elemental_screen")
    );

    public static final StreamCodec<FriendlyByteBuf, OpenElementalScreenPacket> STREAM_CODEC =
        StreamCodec.of((buf, pkt) -> {}, (buf) -> new OpenElementalScreenPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {}

    public static void registerServer() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), TYPE, STREAM_CODEC, (payload, context) -> {
            final Player player = context.getPlayer();
            if (player instanceof ServerPlayer serverPlayer) {
                // Queued so that the toggle check and both syncs run on the server thread, not in
                // the network callback.
                context.queue(() -> {
                    if (!ElementalSoulsFeature.isEnabled()) {
                        return;
                    }
                    // The storage sync runs for every server player once the feature check passes;
                    // only the quest part below depends on the player type.
                    STExtrasPlayerStorageSync.sync(serverPlayer);

                    // The pattern match skips the quest sync for a player that does not implement
                    // ISTExtrasQuests, instead of failing on a cast, and sends that player no
                    // error.
                    if (serverPlayer instanceof ISTExtrasQuests access) {
                        STExtrasQuestStorage storage = access.stextras$getQuests();
                        STExtrasQuestSync.sendCategoryTo(serverPlayer, storage, QuestCategory.ELEMENTAL_SOULS);
                    }
                });
            }
        });
    }

    public static void sendToServer() {
        // Mirrors the server-side toggle check, so no request leaves the client while the feature
        // is off.
        if (!ElementalSoulsFeature.isEnabled()) {
            return;
        }
        NetworkManager.sendToServer(new OpenElementalScreenPacket());
    }
}

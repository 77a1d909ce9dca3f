/*
 * Sends an empty request when the prestige screen opens, and the server answers with a full
 * refresh of the player's state. The player storage is pushed at once, inside the receiver
 * callback. A queued task on the server thread then brings quest assignments in line with the
 * schedule and applies repeatable quests. After that it sends the whole quest storage with race
 * ids, resends the boss kill count and clears the storage's dirty flag. No feature toggle is
 * checked on either side.
 */
package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.net.S2C.STExtrasBossKillsSync;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.quest.assignment.RepeatableQuestService;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

public record OpenPrestigeScreenPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenPrestigeScreenPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("stextras", "open_prestige_screen")
    );

    public static final StreamCodec<FriendlyByteBuf, OpenPrestigeScreenPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {}, (buf) -> new OpenPrestigeScreenPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {}

    public static void registerServer() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), TYPE, STREAM_CODEC, (payload, context) -> {
            Player player = context.getPlayer();
            if (player instanceof ServerPlayer serverPlayer) {
                // This runs directly in the receiver callback, before the queued task, so the
                // player storage sync goes out ahead of the quest data.
                STExtrasPlayerStorageSync.sync(serverPlayer);

                context.queue(() -> {
                    // The schedule and repeatable checks run before the storage is read and
                    // serialized, so any change they make is part of the snapshot sent below.
                    PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(serverPlayer.server, serverPlayer);
                    RepeatableQuestService.ensureRepeatablesApplied(serverPlayer);
                    // This direct cast assumes the server player implements ISTExtrasQuests; if it
                    // does not, a ClassCastException is thrown inside the queued task and nothing
                    // after it runs.
                    STExtrasQuestStorage storage = ((ISTExtrasQuests) serverPlayer).stextras$getQuests();
                    STExtrasQuestSync.sendWithRaceIds(serverPlayer, storage.toNet());
                    // Re-sync the boss kill count.
                    STExtrasBossKillsSync.sendTo(serverPlayer, PrestigeUtils.getBossKillCount(serverPlayer));
                    // The dirty flag is cleared only after the complete quest set and the kill
                    // count have been sent.
                    storage.clearDirty();
                });
            }
        });
    }

    public static void sendToServer() {
        NetworkManager.sendToServer(new OpenPrestigeScreenPacket());
    }
}

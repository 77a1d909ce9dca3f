/*
 * Client-to-server request that takes a skill off the sender's own lock list. The client calls
 * sendToServer, which drops a null id. The server receiver queues unlock, which checks operator
 * locks first and refuses with a red chat message before the player's own list is touched.
 */
package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;

/**
 * Asks the server to unlock one of the sender's locked skills. Admin locks are kept: only an
 * operator removes those, with "/stextras player skills admin-unlock".
 */
public record SkillUnlockPacket(ResourceLocation skillId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SkillUnlockPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("stextras", "skill_unlock"));

    /**
     * Only the skill id is encoded; the sender is not sent and is taken from the network context
     * on arrival.
     */
    public static final StreamCodec<FriendlyByteBuf, SkillUnlockPacket> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> buf.writeResourceLocation(payload.skillId()),
        (buf) -> new SkillUnlockPacket(buf.readResourceLocation()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {}

    public static void registerServer() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), TYPE, STREAM_CODEC, (payload, context) -> {
            final Player player = context.getPlayer();
            if (player instanceof ServerPlayer serverPlayer) {
                // Queued so the player's storage is changed on the server's main thread rather
                // than the network thread that decoded the packet.
                context.queue(() -> unlock(serverPlayer, payload.skillId()));
            }
        });
    }

    public static void sendToServer(ResourceLocation skillId) {
        if (skillId == null) {
            return;
        }
        NetworkManager.sendToServer(new SkillUnlockPacket(skillId));
    }

    /**
     * The event fires only when the skill was in the player's own locked list.
     */
    private static void unlock(ServerPlayer player, ResourceLocation skillId) {
        ISTExtrasPlayer data = (ISTExtrasPlayer) player;
        // Checked before removal, so a skill in both lists also stays in the player's own list
        // while the operator lock holds.
        if (data.getAdminLockedSkills().contains(skillId)) {
            player.sendSystemMessage(Component.literal("This skill was locked by an operator and cannot be unlocked.").withStyle(ChatFormatting.RED));
            return;
        }
        // An id that was never locked gets no chat message, unlike the operator case, and a
        // repeated unlock fires no second event.
        if (data.removeLockedSkill(skillId)) {
            STPlayerEvents.fireSkillLockChanged(player, skillId, false);
        }
    }
}

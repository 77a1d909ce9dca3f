package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.SkillAPI;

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
 * Asks the server to lock one of the sender's skills. A locked skill is kept in player storage and
 * given back when the player no longer has it (HandleSkillLock, ServerHooks).
 */
public record SkillLockPacket(ResourceLocation skillId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SkillLockPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("stextras", "skill_lock"));

    public static final StreamCodec<FriendlyByteBuf, SkillLockPacket> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> buf.writeResourceLocation(payload.skillId()),
        (buf) -> new SkillLockPacket(buf.readResourceLocation()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {}

    public static void registerServer() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), TYPE, STREAM_CODEC, (payload, context) -> {
            final Player player = context.getPlayer();
            if (player instanceof ServerPlayer serverPlayer) {
                context.queue(() -> lock(serverPlayer, payload.skillId()));
            }
        });
    }

    public static void sendToServer(ResourceLocation skillId) {
        if (skillId == null) {
            return;
        }
        NetworkManager.sendToServer(new SkillLockPacket(skillId));
    }

    /**
     * Only a skill the player has can be locked. A skill already locked is left as it is and fires
     * nothing. The storage change reaches the client with the next tick sync.
     */
    private static void lock(ServerPlayer player, ResourceLocation skillId) {
        if (SkillAPI.getSkillsFrom(player).getSkill(skillId).isEmpty()) {
            player.sendSystemMessage(Component.literal("You can only lock a skill you have.").withStyle(ChatFormatting.RED));
            return;
        }

        ISTExtrasPlayer data = (ISTExtrasPlayer) player;
        if (data.getLockedSkills().contains(skillId)) {
            return;
        }

        if (data.addLockedSkill(skillId)) {
            STPlayerEvents.fireSkillLockChanged(player, skillId, true);
        }
    }
}

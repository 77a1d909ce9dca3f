/*
 * Carries a full snapshot of the player's extra data from server to client and writes it into the
 * local player. On the server, sync builds the tag from ISTExtrasPlayer and sendTo sends it past
 * the connection guard. On the client, the receiver queues applyTo, which overwrites each field
 * from the tag. buildTagFrom and applyTo share their key names, so a key renamed in one must be
 * renamed in the other.
 */
package org.dorlanor.stextras.net.S2C;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.net.STNetworkCompat;
import org.dorlanor.stextras.net.STNetworkGuards;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.player.client.ClientSTExtrasPlayerStorage;

/**
 * Server-to-client payload with the whole player data tag, in the layout of
 * STExtrasPlayerStorage.toNet: essence, soul grade, both skill lock lists and the elemental souls.
 */
public record STExtrasPlayerStorageSync(CompoundTag data) implements CustomPacketPayload {
    public static final Type<STExtrasPlayerStorageSync> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "sync_player_storage"));

    public static final StreamCodec<FriendlyByteBuf, STExtrasPlayerStorageSync> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeNbt(payload.data()),
                    buf -> new STExtrasPlayerStorageSync(buf.readNbt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {
        STNetworkCompat.registerS2CType(TYPE, STREAM_CODEC);
    }

    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.s2c(), TYPE, STREAM_CODEC, (payload, context) -> {
            CompoundTag nbt = payload.data();
            // Queued because it writes into the local player.
            context.queue(() -> {
                // The snapshot is dropped when there is no local player yet or the player does not
                // implement ClientSTExtrasPlayerStorage.
                if (nbt != null && Minecraft.getInstance().player instanceof ClientSTExtrasPlayerStorage storage) {
                    applyTo(storage, nbt);
                }
            });
        });
    }

    /**
     * Sends the player's current data in full.
     */
    public static void sync(ServerPlayer player) {
        // OpenSkillLockScreenPacket calls this when the lock screen opens, so the screen gets
        // fresh lock lists.
        sendTo(player, buildTagFrom((ISTExtrasPlayer) player));
    }

    public static void sendTo(ServerPlayer player, CompoundTag nbt) {
        if (!STNetworkGuards.canSendTo(player)) {
            Stextras.LOGGER.warn(
                    "[NETWORK_GUARD] Skipped STExtrasPlayerStorageSync payload because player cannot receive packets | player={}",
                    STNetworkGuards.playerName(player)
            );
            return;
        }
        NetworkManager.sendToPlayer(player, new STExtrasPlayerStorageSync(nbt));
    }

    /**
     * Builds the toNet layout from the interface, since the mixin does not expose its storage
     * object.
     */
    public static CompoundTag buildTagFrom(ISTExtrasPlayer data) {
        CompoundTag tag = new CompoundTag();
        // A key missing on the client reads back as 0 for the ints and as an empty list for the id
        // lists.
        tag.putInt("reincarnation_essence", data.getReincarnationEssence());
        tag.putInt("soul_grade", data.getSoulGrade());
        tag.put("locked_skills", idList(data.getLockedSkills()));
        tag.put("admin_locked_skills", idList(data.getAdminLockedSkills()));
        // Souls use their own toNet form, which applyTo hands back to fromNet.
        tag.put("elemental_souls", data.getElementalSouls().toNet());
        return tag;
    }

    /**
     * Replaces the client copy with the tag. A tag without souls clears them, like
     * STExtrasPlayerStorage.fromNet.
     */
    private static void applyTo(ClientSTExtrasPlayerStorage storage, CompoundTag tag) {
        // Fields are overwritten, not merged: a lock removed on the server disappears here once
        // the next snapshot arrives.
        storage.setReincarnationEssence(tag.getInt("reincarnation_essence"));
        storage.setSoulGrade(tag.getInt("soul_grade"));
        storage.setLockedSkills(readIds(tag, "locked_skills"));
        storage.setAdminLockedSkills(readIds(tag, "admin_locked_skills"));
        if (tag.contains("elemental_souls")) {
            storage.getElementalSouls().fromNet(tag.getCompound("elemental_souls"));
        } else {
            storage.getElementalSouls().clearElementalSouls();
            storage.getElementalSouls().clearDirty();
        }
    }

    private static ListTag idList(List<ResourceLocation> ids) {
        ListTag list = new ListTag();
        for (ResourceLocation id : ids) {
            // Each id is written with toString in namespace:path form, which tryParse in readIds
            // reads back.
            list.add(StringTag.valueOf(id.toString()));
        }
        return list;
    }

    /**
     * Ids that do not parse are dropped.
     */
    private static List<ResourceLocation> readIds(CompoundTag tag, String key) {
        List<ResourceLocation> out = new ArrayList<>();
        // getList gives an empty list when the key is missing or holds another element type, so
        // such a tag yields no ids.
        ListTag list = tag.getList(key, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            // tryParse returns null for a malformed id instead of throwing, so one bad entry does
            // not stop the rest of the list.
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id != null) {
                out.add(id);
            }
        }
        return out;
    }
}

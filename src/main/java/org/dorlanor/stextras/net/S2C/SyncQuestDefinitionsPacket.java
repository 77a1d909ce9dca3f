package org.dorlanor.stextras.net.S2C;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.net.STNetworkCompat;
import org.dorlanor.stextras.net.STNetworkGuards;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * Server-to-client payload with the quest definitions a player's quest state refers to, so the
 * client quest cache can resolve ids. STExtrasQuestSync sends it just before each quest state
 * sync.
 */
public record SyncQuestDefinitionsPacket(boolean replace, CompoundTag data) implements CustomPacketPayload {
    public static final Type<SyncQuestDefinitionsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "sync_quest_definitions"));
    private static final String KEY_QUESTS = "quests";

    public static final StreamCodec<FriendlyByteBuf, SyncQuestDefinitionsPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeBoolean(payload.replace());
                        buf.writeNbt(payload.data());
                    },
                    buf -> new SyncQuestDefinitionsPacket(buf.readBoolean(), buf.readNbt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {
        STNetworkCompat.registerS2CType(TYPE, STREAM_CODEC);
    }

    /**
     * A replace swaps the whole client cache for the sent definitions; otherwise they are merged
     * into it.
     */
    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.s2c(), TYPE, STREAM_CODEC, (payload, context) -> {
            List<QuestDefinition> quests = readQuests(payload.data());
            context.queue(() -> {
                if (payload.replace()) {
                    QuestRegistry.INSTANCE.setQuestsOnClient(quests);
                } else {
                    QuestRegistry.INSTANCE.mergeQuestsOnClient(quests);
                }
            });
        });
    }

    /**
     * Sends every definition the player's quest storage refers to, in any category. With
     * includeRaceQuests, every race prestige definition is added too, so the client can show
     * the tracks of races the player has not started.
     */
    public static void sendReferencedToPlayer(ServerPlayer player, boolean includeRaceQuests, boolean replace) {
        STExtrasQuestStorage storage = ((ISTExtrasQuests) player).stextras$getQuests();
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (QuestCategory category : QuestCategory.values()) {
            addReferenced(ids, storage, category);
        }
        ids.addAll(storage.getCooldownsSnapshot().keySet());

        List<QuestDefinition> quests = resolve(ids);
        if (includeRaceQuests) {
            for (QuestDefinition quest : QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE)) {
                if (ids.add(quest.id)) {
                    quests.add(quest);
                }
            }
        }
        send(player, quests, replace);
    }

    /**
     * Sends the definitions the player's state in one category refers to.
     */
    public static void sendReferencedCategoryToPlayer(ServerPlayer player, QuestCategory category, boolean replace) {
        STExtrasQuestStorage storage = ((ISTExtrasQuests) player).stextras$getQuests();
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        addReferenced(ids, storage, category);
        send(player, resolve(ids), replace);
    }

    private static void addReferenced(Set<ResourceLocation> ids, STExtrasQuestStorage storage, QuestCategory category) {
        ids.addAll(storage.active(category));
        ids.addAll(storage.completed(category));
        ids.addAll(storage.progressMap(category).keySet());
    }

    /**
     * Ids missing from the server registry are left out.
     */
    private static List<QuestDefinition> resolve(Set<ResourceLocation> ids) {
        List<QuestDefinition> out = new ArrayList<>();
        for (ResourceLocation id : ids) {
            QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
            if (quest != null) {
                out.add(quest);
            }
        }
        return out;
    }

    /**
     * Nothing is sent to a player who cannot receive packets; STExtrasQuestSync logs that case for
     * the sync that follows.
     */
    private static void send(ServerPlayer player, List<QuestDefinition> quests, boolean replace) {
        if (!STNetworkGuards.canSendTo(player)) {
            return;
        }
        ListTag list = new ListTag();
        for (QuestDefinition quest : quests) {
            list.add(quest.toNbt());
        }
        CompoundTag data = new CompoundTag();
        data.put(KEY_QUESTS, list);
        NetworkManager.sendToPlayer(player, new SyncQuestDefinitionsPacket(replace, data));
    }

    /**
     * Entries that fail to decode are skipped.
     */
    private static List<QuestDefinition> readQuests(CompoundTag data) {
        List<QuestDefinition> out = new ArrayList<>();
        if (data == null) {
            return out;
        }
        ListTag list = data.getList(KEY_QUESTS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            QuestDefinition quest = QuestDefinition.fromNbt(list.getCompound(i));
            if (quest != null && quest.id != null) {
                out.add(quest);
            }
        }
        return out;
    }
}

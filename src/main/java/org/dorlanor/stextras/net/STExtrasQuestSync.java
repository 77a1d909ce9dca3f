/*
 * Sends a player's quest state from server to client as one NBT compound and applies it on the
 * client. Each send path trims the data to client-visible keys through toClientPayload, sends the
 * referenced quest definitions through SyncQuestDefinitionsPacket, and then sends the payload if
 * the network guard allows it. A payload can be a full sync, a single category, full state plus
 * race data, or race data only. The client handler picks how to apply quest state from the
 * sync_category and race_data_only keys. When present, race ids, per-race quest lists and soul
 * grade thresholds are copied into shared storage.
 */
package org.dorlanor.stextras.net;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.net.S2C.SyncQuestDefinitionsPacket;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.storage.quest.client.ClientSTExtrasQuests;

/**
 * Server-to-client payload carrying quest state as one NBT compound. It may also hold race ids,
 * race quest lists, soul grade thresholds, a single-category marker and a race-data-only marker.
 */
public record STExtrasQuestSync(CompoundTag data) implements CustomPacketPayload {
    public static final Type<STExtrasQuestSync> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "sync_quests"));
    private static final String KEY_RACE_IDS = "race_ids";
    private static final String KEY_RACE_QUESTS = "race_quests";
    private static final String KEY_SOUL_GRADE_LEVELS = "soul_grade_levels";
    private static final String KEY_SYNC_CATEGORY = "sync_category";
    /**
     * When true, the payload carries race data alone and the client's quest state is kept.
     */
    private static final String KEY_RACE_DATA_ONLY = "race_data_only";

    /**
     * The whole compound is written and read with FriendlyByteBuf's NBT methods. The read helpers
     * below check for a null compound.
     */
    public static final StreamCodec<FriendlyByteBuf, STExtrasQuestSync> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeNbt(payload.data()),
                    buf -> new STExtrasQuestSync(buf.readNbt())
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
            // The receiver callback queues its work through the network context instead of
            // changing client storage directly inside the receive callback.
            context.queue(() -> {
                LocalPlayer player = Minecraft.getInstance().player;
                // Quest state is applied only when the local player exposes client quest storage.
                // The race ids, race quests and soul grade levels below are applied even when it
                // does not.
                if (player instanceof ClientSTExtrasQuests clientPlayer) {
                    STExtrasQuestStorage storage = clientPlayer.stextras$clientQuests();
                    QuestCategory syncCategory = readSyncCategory(nbt);
                    // A recognised category replaces only that category. An absent or unparseable
                    // marker falls back to a full replace, unless the payload is race data only.
                    if (syncCategory != null) {
                        storage.categoryFromNet(syncCategory, nbt);
                    } else if (!nbt.getBoolean(KEY_RACE_DATA_ONLY)) {
                        storage.fromNet(nbt);
                    }
                }
                // An empty result means the key was absent or held nothing parseable. In that case
                // the existing client values stay in place.
                Set<ResourceLocation> ids = readRaceIds(nbt);
                if (!ids.isEmpty()) {
                    STExtarsStorage.Quests.acceptRaceIdsSync(ids);
                }
                Map<ResourceLocation, List<ResourceLocation>> raceQuests = readRaceQuests(nbt);
                if (!raceQuests.isEmpty()) {
                    STExtarsStorage.Quests.acceptRaceQuestsSync(raceQuests);
                }
                List<Integer> levels = readSoulGradeLevels(nbt);
                if (!levels.isEmpty()) {
                    STExtarsStorage.Player.acceptSoulGradeLevelSync(levels);
                }
            });
        });
    }

    /**
     * Full sync without race data. Referenced definitions are sent first, then the trimmed state.
     */
    public static void sendTo(ServerPlayer player, CompoundTag nbt) {
        CompoundTag payload = toClientPayload(nbt);
        SyncQuestDefinitionsPacket.sendReferencedToPlayer(player, false, false);
        sendPayload(player, payload);
    }

    /**
     * Sends one category, or nothing when the store or the category is null. The lowercase enum
     * name is used as the marker, so RACE_PRESTIGE is sent as race_prestige, and the client parses
     * it with QuestCategory.fromPath.
     */
    public static void sendCategoryTo(ServerPlayer player, STExtrasQuestStorage store, QuestCategory category) {
        if (store == null || category == null) {
            return;
        }
        // The category data also goes through toClientPayload, so only keys matching the full-sync
        // layout survive.
        CompoundTag payload = toClientPayload(store.categoryToNet(category));
        payload.putString(KEY_SYNC_CATEGORY, category.name().toLowerCase(Locale.ROOT));
        SyncQuestDefinitionsPacket.sendReferencedCategoryToPlayer(player, category, false);
        sendPayload(player, payload);
    }

    private static void sendPayload(ServerPlayer player, CompoundTag nbt) {
        // A player who cannot receive packets is skipped, and a warning is logged with the
        // player's name.
        if (!STNetworkGuards.canSendTo(player)) {
            Stextras.LOGGER.warn(
                    "[NETWORK_GUARD] Skipped STExtrasQuestSync payload because player cannot receive packets | player={}",
                    STNetworkGuards.playerName(player)
            );
            return;
        }
        NetworkManager.sendToPlayer(player, new STExtrasQuestSync(nbt));
    }

    /**
     * Builds a trimmed copy of base plus three race keys: all race ids from the prestige metadata
     * registry, race_quests mapping each race id string to its quest id strings, and the soul
     * grade thresholds as ints.
     */
    public static CompoundTag attachRaceData(CompoundTag base) {
        CompoundTag out = toClientPayload(base);
        ListTag idList = new ListTag();
        for (ResourceLocation id : RacePrestigeMetadataRegistry.INSTANCE.getAllRaceIds()) {
            idList.add(StringTag.valueOf(id.toString()));
        }
        out.put(KEY_RACE_IDS, idList);

        CompoundTag raceQuests = new CompoundTag();
        List<QuestDefinition> allRaceQuests = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE);
        // Quests with no race are left out. LinkedHashMap keeps races in the order their first
        // quest appears, and each list keeps registry order. For example, quests A (race r1), B
        // (r2) and C (r1) give r1 → [A, C] and r2 → [B].
        Map<ResourceLocation, List<ResourceLocation>> grouped = allRaceQuests.stream()
                .filter(q -> q.race != null)
                .collect(Collectors.groupingBy(
                        q -> q.race,
                        LinkedHashMap::new,
                        Collectors.mapping(q -> q.id, Collectors.toList())
                ));
        for (Map.Entry<ResourceLocation, List<ResourceLocation>> e : grouped.entrySet()) {
            ListTag qList = new ListTag();
            for (ResourceLocation qid : e.getValue()) {
                qList.add(StringTag.valueOf(qid.toString()));
            }
            raceQuests.put(e.getKey().toString(), qList);
        }
        out.put(KEY_RACE_QUESTS, raceQuests);

        ListTag soulGradeLevels = new ListTag();
        for (int threshold : STExtarsStorage.Player.getSoulGradeLevelThresholds()) {
            soulGradeLevels.add(IntTag.valueOf(threshold));
        }
        out.put(KEY_SOUL_GRADE_LEVELS, soulGradeLevels);
        return out;
    }

    /**
     * Same as sendTo, but with race data attached and both definition flags set to true.
     */
    public static void sendWithRaceIds(ServerPlayer player, CompoundTag questNbt) {
        CompoundTag payload = attachRaceData(questNbt);
        SyncQuestDefinitionsPacket.sendReferencedToPlayer(player, true, true);
        sendPayload(player, payload);
    }

    public static void sendRaceDataOnly(ServerPlayer player) {
        // An empty compound filters to nothing, so only the race keys and the marker are sent.
        CompoundTag payload = attachRaceData(new CompoundTag());
        // This payload has no sync_category, so the marker is what stops the client from doing a
        // full replace of its quest state with empty data.
        payload.putBoolean(KEY_RACE_DATA_ONLY, true);
        SyncQuestDefinitionsPacket.sendReferencedToPlayer(player, true, true);
        sendPayload(player, payload);
    }

    /**
     * Copies only the keys the client reads: cooldowns, completed_races, and each category's
     * active, completed and progress entries. Each is a deep copy, so later edits to the source do
     * not reach the payload. Everything else is dropped, and a null source gives an empty
     * compound.
     */
    private static CompoundTag toClientPayload(CompoundTag source) {
        CompoundTag out = new CompoundTag();
        if (source == null) {
            return out;
        }
        if (source.contains("cooldowns", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            out.put("cooldowns", source.getCompound("cooldowns").copy());
        }
        if (source.contains("completed_races", net.minecraft.nbt.Tag.TAG_LIST)) {
            out.put("completed_races", source.getList("completed_races", net.minecraft.nbt.Tag.TAG_STRING).copy());
        }

        for (QuestCategory category : QuestCategory.values()) {
            String key = category.name().toLowerCase(Locale.ROOT);
            // getCompound returns an empty compound for a missing key, so a category absent from
            // the source adds nothing.
            CompoundTag sourceCategory = source.getCompound(key);
            CompoundTag categoryTag = new CompoundTag();
            if (sourceCategory.contains("active", net.minecraft.nbt.Tag.TAG_LIST)) {
                categoryTag.put("active", sourceCategory.getList("active", net.minecraft.nbt.Tag.TAG_STRING).copy());
            }
            if (sourceCategory.contains("completed", net.minecraft.nbt.Tag.TAG_LIST)) {
                categoryTag.put("completed", sourceCategory.getList("completed", net.minecraft.nbt.Tag.TAG_STRING).copy());
            }
            if (sourceCategory.contains("progress", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
                categoryTag.put("progress", sourceCategory.getCompound("progress").copy());
            }
            // A category with none of the three entries is left out rather than sent empty.
            if (!categoryTag.isEmpty()) {
                out.put(key, categoryTag);
            }
        }

        return out;
    }

    /**
     * Returns null when the marker is absent or fromPath rejects it with IllegalArgumentException.
     * The client handler treats null as "not a single-category sync".
     */
    private static QuestCategory readSyncCategory(CompoundTag nbt) {
        if (nbt == null || !nbt.contains(KEY_SYNC_CATEGORY, net.minecraft.nbt.Tag.TAG_STRING)) {
            return null;
        }
        try {
            return QuestCategory.fromPath(nbt.getString(KEY_SYNC_CATEGORY));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * An id that fails ResourceLocation.tryParse is skipped instead of failing the whole list.
     * LinkedHashSet drops duplicates and keeps their order.
     */
    private static Set<ResourceLocation> readRaceIds(CompoundTag nbt) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (nbt == null || !nbt.contains(KEY_RACE_IDS, net.minecraft.nbt.Tag.TAG_LIST)) {
            return out;
        }
        ListTag list = nbt.getList(KEY_RACE_IDS, net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id != null) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * A race key that does not parse is skipped along with its whole list. Bad quest ids inside a
     * list are skipped one by one. A race whose list ends up empty is still kept, with an empty
     * list.
     */
    private static Map<ResourceLocation, List<ResourceLocation>> readRaceQuests(CompoundTag nbt) {
        Map<ResourceLocation, List<ResourceLocation>> out = new LinkedHashMap<>();
        if (nbt == null || !nbt.contains(KEY_RACE_QUESTS, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            return out;
        }
        CompoundTag byRace = nbt.getCompound(KEY_RACE_QUESTS);
        for (String key : byRace.getAllKeys()) {
            ResourceLocation raceId = ResourceLocation.tryParse(key);
            if (raceId == null) continue;
            ListTag list = byRace.getList(key, net.minecraft.nbt.Tag.TAG_STRING);
            List<ResourceLocation> quests = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                ResourceLocation qid = ResourceLocation.tryParse(list.getString(i));
                if (qid != null) {
                    quests.add(qid);
                }
            }
            out.put(raceId, quests);
        }
        return out;
    }

    /**
     * Values are read in stored order with no range or sort check. A list of another element type
     * reads as empty.
     */
    private static List<Integer> readSoulGradeLevels(CompoundTag nbt) {
        List<Integer> out = new ArrayList<>();
        if (nbt == null || !nbt.contains(KEY_SOUL_GRADE_LEVELS, net.minecraft.nbt.Tag.TAG_LIST)) {
            return out;
        }
        ListTag list = nbt.getList(KEY_SOUL_GRADE_LEVELS, net.minecraft.nbt.Tag.TAG_INT);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getInt(i));
        }
        return out;
    }
}

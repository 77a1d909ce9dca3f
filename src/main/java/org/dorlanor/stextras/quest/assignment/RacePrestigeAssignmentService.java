/*
 * Keeps a player's race-prestige quests matched to their current race. It removes storage entries
 * whose ids left the registry or belong to another race, and it activates the race's quest pool at
 * the final evolution when the config or the caller asks for it. Stat-first kill quests are seeded
 * or completed from vanilla kill statistics. Once every quest in the pool is complete, the race is
 * recorded as completed, an event fires, the race's quest state is cleared and a soul grade reward
 * is added. Changes reach the client only through syncIfDirty, which sends when sync is requested
 * and the storage is dirty.
 */
package org.dorlanor.stextras.quest.assignment;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.handler.HandlePrestigeListeners;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestObjectiveType;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

public final class RacePrestigeAssignmentService {

    private RacePrestigeAssignmentService() {}

    /**
     * These overloads default to sync true, and this one also sets forceImmediateApply to false.
     */
    public static void ensureForCurrentRace(ServerPlayer player) {
        ensureForCurrentRace(player, false, true);
    }

    public static void ensureForCurrentRace(ServerPlayer player, boolean forceImmediateApply) {
        ensureForCurrentRace(player, forceImmediateApply, true);
    }

    public static void ensureForCurrentRace(ServerPlayer player, boolean forceImmediateApply, boolean sync) {
        STExtrasQuestStorage storage = ((ISTExtrasQuests) player).stextras$getQuests();
        // Pruning runs before the race lookup, so stale entries are removed even for a player with
        // no race.
        pruneUnavailableRacePrestigeQuests(storage);
        pruneStartedRaceMessagesWithoutState(storage);

        Optional<ResourceLocation> raceIdOpt = currentRaceId(player);
        if (raceIdOpt.isEmpty()) {
            syncIfDirty(player, storage, sync, false);
            return;
        }

        ResourceLocation currentRaceId = raceIdOpt.get();
        // The pool is every registered race-prestige quest whose race equals the current race id.
        List<QuestDefinition> pool = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                .filter(q -> currentRaceId.equals(q.race))
                .toList();
        Set<ResourceLocation> allowedIds = pool.stream().map(q -> q.id).collect(Collectors.toSet());

        // Each pass iterates over a copy, because resetQuest may change the sets being read. Any
        // race-prestige id outside the pool, such as one left over from an earlier race, is reset
        // in active, progress and completed.
        for (ResourceLocation id : new ArrayList<>(storage.active(QuestCategory.RACE_PRESTIGE))) {
            if (!allowedIds.contains(id)) storage.resetQuest(id);
        }

        for (ResourceLocation id : new ArrayList<>(storage.progressMap(QuestCategory.RACE_PRESTIGE).keySet())) {
            if (!allowedIds.contains(id)) storage.resetQuest(id);
        }

        for (ResourceLocation id : new ArrayList<>(storage.completed(QuestCategory.RACE_PRESTIGE))) {
            if (!allowedIds.contains(id)) storage.resetQuest(id);
        }

        // Once a race is recorded as completed, its leftover quest state is cleared and nothing is
        // activated again.
        if (storage.hasCompletedRace(currentRaceId)) {
            clearCompletedRaceQuestState(storage, currentRaceId);
            syncIfDirty(player, storage, sync, false);
            return;
        }

        // Activation needs the final evolution. With the config flag set, the whole pool is added.
        // When it is only forced, it is added only if some kill-stat quest's statistics already
        // meet its amount, e.g. amount 50 and 60 recorded kills gives min(60, 50) = 50, which is
        // enough.
        boolean immediate = PrestigeUtils.CONFIG_PRESTIGE.ImmediateRaceQuests;
        if ((immediate || forceImmediateApply) && isAtMaxEvolution(player)) {
            boolean hasStartedProgressQuest = !immediate && pool.stream()
                    .filter(RacePrestigeAssignmentService::usesKillStats)
                    .anyMatch(q -> initialProgressOnStart(player, q, 0) >= q.amount);

            if (immediate || hasStartedProgressQuest) {
                applyRaceQuests(player, storage, pool, Set.of(), 0);
            }
        }

        // Active kill-stat quests that are not yet completed and whose stored progress has reached
        // the amount are completed here.
        for (QuestDefinition q : pool) {
            if (!usesKillStats(q)) continue;
            if (!storage.active(QuestCategory.RACE_PRESTIGE).contains(q.id)) continue;
            if (storage.completed(QuestCategory.RACE_PRESTIGE).contains(q.id)) continue;

            int progress = storage.getProgress(q.id);
            if (progress >= q.amount) completeStatFirstQuest(player, storage, q);
        }

        syncIfDirty(player, storage, sync, false);
    }

    /**
     * Returns true only when the current race is not already recorded and every quest in its
     * non-empty pool is completed; an empty pool returns false. The race id comes from
     * STExtarsStorage.Quests rather than from the private lookup below.
     */
    public static boolean tryCompleteForCurrentRace(ServerPlayer player) {
        Optional<ResourceLocation> currentRaceIdOpt = STExtarsStorage.Quests.currentRaceId(player);
        if (currentRaceIdOpt.isEmpty()) return false;

        ResourceLocation currentRaceId = currentRaceIdOpt.get();

        STExtrasQuestStorage storage = ((ISTExtrasQuests) player).stextras$getQuests();
        if (storage.hasCompletedRace(currentRaceId)) return false;

        List<QuestDefinition> pool = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                .filter(q -> currentRaceId.equals(q.race))
                .toList();
        if (pool.isEmpty()) return false;

        Set<ResourceLocation> completed = storage.completed(QuestCategory.RACE_PRESTIGE);
        boolean allCompleted = pool.stream().map(q -> q.id).allMatch(completed::contains);
        if (!allCompleted) return false;

        // The sync always runs, with race ids, before the reward. The reward changes the soul
        // grade, not the quest storage, e.g. grade 3 plus reward 2 gives 5, and a reward of 0 or
        // less changes nothing.
        storage.addCompletedRace(currentRaceId);
        STPlayerEvents.fireRacePrestigeCompleted(player, currentRaceId);
        clearCompletedRaceQuestState(storage, currentRaceId);
        syncIfDirty(player, storage, true, true);

        int reward = RacePrestigeMetadataRegistry.INSTANCE.soulGradeReward(currentRaceId);
        if (reward > 0) {
            int current = STExtarsStorage.Player.getSoulGrade(player);
            STExtarsStorage.Player.setSoulGrade(player, current + reward);
        }
        return true;
    }

    /**
     * Unlike the race filter above, this keeps any id that exists in the race-prestige category,
     * whatever its race.
     */
    private static void pruneUnavailableRacePrestigeQuests(STExtrasQuestStorage storage) {
        Set<ResourceLocation> ids = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                .map(q -> q.id)
                .collect(Collectors.toSet());

        for (ResourceLocation id : new ArrayList<>(storage.active(QuestCategory.RACE_PRESTIGE))) {
            if (!ids.contains(id)) {
                storage.resetQuest(id);
            }
        }

        for (ResourceLocation id : new ArrayList<>(storage.progressMap(QuestCategory.RACE_PRESTIGE).keySet())) {
            if (!ids.contains(id)) {
                storage.resetQuest(id);
            }
        }

        for (ResourceLocation id : new ArrayList<>(storage.completed(QuestCategory.RACE_PRESTIGE))) {
            if (!ids.contains(id)) {
                storage.resetQuest(id);
            }
        }

        pruneStartedRaceMessagesWithoutState(storage);
    }

    /**
     * Every pool quest that is neither active nor completed is added, and its progress is seeded
     * from kill statistics. A quest named in triggeredQuestIds has currentActionAmount taken off
     * its seed so the action being handled now is not counted twice, and it is never completed
     * here. For example, 10 kills, an action amount of 1 and amount 10 store progress 9. A quest
     * that was not triggered, with 12 kills and amount 10, is seeded to 10 and completed at once.
     * Returns true if any quest was added; a null trigger set counts as empty.
     */
    public static boolean applyRaceQuests(ServerPlayer player, STExtrasQuestStorage storage,
                                          List<QuestDefinition> pool, Set<ResourceLocation> triggeredQuestIds,
                                          int currentActionAmount) {
        boolean applied = false;
        Set<ResourceLocation> triggered = triggeredQuestIds == null ? Set.of() : new HashSet<>(triggeredQuestIds);

        for (QuestDefinition q : pool) {
            if (storage.active(QuestCategory.RACE_PRESTIGE).contains(q.id)) continue;
            if (storage.completed(QuestCategory.RACE_PRESTIGE).contains(q.id)) continue;

            storage.addActive(q.id);
            boolean wasTriggeredNow = triggered.contains(q.id);
            int seedActionAmount = wasTriggeredNow ? currentActionAmount : 0;
            int seeded = initialProgressOnStart(player, q, seedActionAmount);

            if (seeded > 0) {
                if (seeded >= q.amount && !wasTriggeredNow) {
                    completeStatFirstQuest(player, storage, q);
                } else {
                    storage.setProgress(q.id, seeded);
                }
            }

            applied = true;
        }

        return applied;
    }

    /**
     * Maps the race instance to its registry id; a null id becomes empty.
     */
    private static Optional<ResourceLocation> currentRaceId(ServerPlayer player) {
        Optional<ManasRaceInstance> raceInstanceOpt = RaceAPI.getRaceFrom(player).getRace();
        if (raceInstanceOpt.isEmpty()) return Optional.empty();

        Registrar<ManasRace> registry = RaceAPI.getRaceRegistry();
        return Optional.ofNullable(registry.getId(raceInstanceOpt.get().getRace()));
    }

    /**
     * Only entries whose definition names this race are reset. Ids with no registry definition are
     * skipped and stay in storage.
     */
    private static void clearCompletedRaceQuestState(STExtrasQuestStorage storage, ResourceLocation raceId) {
        clearQuestState(storage, new ArrayList<>(storage.active(QuestCategory.RACE_PRESTIGE)), raceId);
        clearQuestState(storage, new ArrayList<>(storage.completed(QuestCategory.RACE_PRESTIGE)), raceId);
        clearQuestState(storage, new ArrayList<>(storage.progressMap(QuestCategory.RACE_PRESTIGE).keySet()), raceId);
        storage.clearStartedRaceMessage(raceId);
    }

    private static void clearQuestState(STExtrasQuestStorage storage, List<ResourceLocation> ids, ResourceLocation raceId) {
        for (ResourceLocation id : ids) {
            QuestDefinition q = QuestRegistry.INSTANCE.byId(id);
            if (q == null) continue;
            if (!raceId.equals(q.race)) continue;
            storage.resetQuest(id);
        }
    }

    /**
     * Returns 0 for quests that are not kill-stat quests. Otherwise the kill total, less a
     * non-negative action amount, floored at 0 and capped at the amount. For example, 7 kills,
     * action amount 2 and amount 5 give min(5, 5) = 5.
     */
    public static int initialProgressOnStart(ServerPlayer player, QuestDefinition quest, int currentActionAmount) {
        if (quest == null || !usesKillStats(quest)) return 0;

        int required = Math.max(1, quest.amount);
        int total = computeInitialKillProgressFromStats(player, quest);
        int baseline = Math.max(0, total - Math.max(0, currentActionAmount));
        return Math.min(baseline, required);
    }

    /**
     * Only stat-first KILL quests with a positive amount are seeded from statistics.
     */
    private static boolean usesKillStats(QuestDefinition quest) {
        return quest.statFirst
                && quest.creator == QuestObjectiveType.KILL
                && quest.amount > 0;
    }

    private static void completeStatFirstQuest(ServerPlayer player, STExtrasQuestStorage storage, QuestDefinition quest) {
        storage.markCompleted(quest.id);
        HandlePrestigeListeners.finishCompletedQuest(player, storage, quest.id, quest, null);
    }

    /**
     * With types listed, kills are summed for the registered types only. If none are registered
     * the result is 0 and there is no fallback to the mob category. With no types, a mob category
     * and no tags, kills are summed over every entity type in that category. Tag-based quests
     * always give 0.
     */
    private static int computeInitialKillProgressFromStats(ServerPlayer player, QuestDefinition quest) {
        if (!quest.types.isEmpty()) {
            int sum = 0;
            for (ResourceLocation id : quest.types) {
                if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) continue;
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
                sum += getKillStat(player, type);
            }
            return sum;
        }

        if (quest.mobCategory != null && (quest.tags == null || quest.tags.isEmpty())) {
            int sum = 0;
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                try {
                    if (type.getCategory() != quest.mobCategory) continue;
                } catch (Throwable t) {
                    continue;
                }
                sum += getKillStat(player, type);
            }
            return sum;
        }

        return 0;
    }

    /**
     * Any failure reading the statistic counts as 0 kills.
     */
    private static int getKillStat(ServerPlayer player, EntityType<?> type) {
        try {
            return player.getStats().getValue(Stats.ENTITY_KILLED.get(type));
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * True if any active, completed or in-progress entry is defined for this race.
     */
    private static boolean hasRaceQuestState(STExtrasQuestStorage storage, ResourceLocation raceId) {
        for (ResourceLocation id : storage.active(QuestCategory.RACE_PRESTIGE)) {
            QuestDefinition q = QuestRegistry.INSTANCE.byId(id);
            if (q != null && raceId.equals(q.race)) return true;
        }
        for (ResourceLocation id : storage.completed(QuestCategory.RACE_PRESTIGE)) {
            QuestDefinition q = QuestRegistry.INSTANCE.byId(id);
            if (q != null && raceId.equals(q.race)) return true;
        }
        for (ResourceLocation id : storage.progressMap(QuestCategory.RACE_PRESTIGE).keySet()) {
            QuestDefinition q = QuestRegistry.INSTANCE.byId(id);
            if (q != null && raceId.equals(q.race)) return true;
        }
        return false;
    }

    /**
     * A started-race message is dropped once no quest state for that race remains.
     */
    private static void pruneStartedRaceMessagesWithoutState(STExtrasQuestStorage storage) {
        for (ResourceLocation raceId : new ArrayList<>(storage.getStartedRaceMessages())) {
            if (!hasRaceQuestState(storage, raceId)) {
                storage.clearStartedRaceMessage(raceId);
            }
        }
    }

    /**
     * The last evolution means the player has a race and that race offers no further evolutions.
     */
    private static boolean isAtMaxEvolution(ServerPlayer player) {
        Optional<ManasRaceInstance> raceInstanceOpt = RaceAPI.getRaceFrom(player).getRace();
        return raceInstanceOpt.isPresent()
                && raceInstanceOpt.get().getNextEvolutions(player).isEmpty();
    }

    /**
     * The dirty flag is cleared only after a packet is sent; includeRaceIds chooses the packet
     * that carries race ids.
     */
    private static void syncIfDirty(ServerPlayer player, STExtrasQuestStorage storage, boolean sync, boolean includeRaceIds) {
        if (!sync || !storage.isDirty()) return;

        if (includeRaceIds) {
            STExtrasQuestSync.sendWithRaceIds(player, storage.toNet());
        } else {
            STExtrasQuestSync.sendTo(player, storage.toNet());
        }
        storage.clearDirty();
    }
}

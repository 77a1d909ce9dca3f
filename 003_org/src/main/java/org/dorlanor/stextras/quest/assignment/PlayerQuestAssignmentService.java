package org.dorlanor.stextras.quest.assignment;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.net.proxy.STExtrasNetwork;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * Orchestrates all quest assignment for a player.
 *
 * <ul>
 *   <li>Prunes unavailable quest IDs.</li>
 *   <li>Validates quest assignments against the current
 *       {@link QuestSchedule}.</li>
 *   <li>Ensures required quests are applied.</li>
 *   <li>Ensures repeatable quests are applied.</li>
 *   <li>Manages race prestige quests for the player's current race.</li>
 *   <li>Manages elemental quests for the player's current souls.</li>
 *   <li>Provides reroll operations for daily and weekly quests.</li>
 * </ul>
 *
 * <p>Delegates to {@link ScheduledQuestAssignmentService},
 * {@link RepeatableQuestService}, {@link RacePrestigeAssignmentService},
 * and {@link ElementalQuestAssignmentService}.
 */
public final class PlayerQuestAssignmentService {

    /**
     * Full quest setup for a player.
     *
     * <ol>
     *   <li>Bring the schedule up to date and reconcile the player with it.</li>
     *   <li>Ensure required quests are applied (initialize).</li>
     *   <li>Ensure repeatable quests are applied.</li>
     *   <li>Ensure race prestige quests match the player's current race.</li>
     *   <li>Remove elemental quests for Supreme souls.</li>
     * </ol>
     */
    public static void setupQuests(MinecraftServer server, ServerPlayer player) {
        // The schedule is brought up to date first, so reconciliation compares the player against
        // the latest selection.
        QuestScheduleService.ensureScheduleUpToDate(server);

        ensurePlayerMatchesSchedule(server, player);
        // Runs after reconciliation, so its emptiness check sees whatever the earlier step put
        // into storage.
        ensureRequiredApplied(player);
        RepeatableQuestService.ensureRepeatablesApplied(player);
        RacePrestigeAssignmentService.ensureForCurrentRace(player, false, false);
        ElementalQuestAssignmentService.clearElementalQuestsForSupremeSouls(player);
    }

    /**
     * Reconcile the player against the current scheduled quest selection.
     */
    public static void ensurePlayerMatchesSchedule(MinecraftServer server, ServerPlayer player) {
        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
        // Pruning always happens, even when reconciliation is deferred below.
        store.pruneUnavailableQuestIds();
        // Deferred while the network schedule is not ready or a refresh is queued. Queued
        // refreshes come back through this same method from the network tick.
        if (!STExtrasNetwork.canReconcile(player)) return;

        QuestSchedule schedule = QuestScheduleSavedData.get(server).schedule();
        // validateAgainst is only evaluated in standalone mode. In network mode freshReroll is
        // always false.
        boolean fresh = !STExtrasNetwork.enabled() && store.validateAgainst(schedule);
        applyCurrentToPlayer(server, player, fresh);
    }

    /**
     * Assigns scheduled quests to a player through the shared scheduled
     * quest service. Delegates to
     * {@link ScheduledQuestAssignmentService#applyCurrentToPlayer}.
     */
    public static void applyCurrentToPlayer(MinecraftServer server,
                                            ServerPlayer player, boolean freshReroll) {
        ScheduledQuestAssignmentService.applyCurrentToPlayer(server, player, freshReroll);
    }

    /**
     * Ensures race prestige quests match the player's current race.
     * Delegates to {@link RacePrestigeAssignmentService#ensureForCurrentRace}.
     */
    public static void ensureRacePrestigeForCurrentRace(ServerPlayer player) {
        RacePrestigeAssignmentService.ensureForCurrentRace(player);
    }

    public static void ensureRacePrestigeForCurrentRace(
            ServerPlayer player, boolean statFirst) {
        RacePrestigeAssignmentService.ensureForCurrentRace(player, statFirst);
    }

    public static boolean tryCompleteRacePrestigeForCurrentRace(ServerPlayer player) {
        return RacePrestigeAssignmentService.tryCompleteForCurrentRace(player);
    }

    /**
     * Daily reroll.
     * Delegates to {@link ScheduledQuestAssignmentService#rerollPlayerQuestsDaily}.
     */
    public static void rerollPlayerQuestsDaily(MinecraftServer server, ServerPlayer player) {
        ScheduledQuestAssignmentService.rerollPlayerQuestsDaily(server, player);
    }

    /**
     * Weekly reroll.
     * Delegates to {@link ScheduledQuestAssignmentService#rerollPlayerQuestsWeekly}.
     */
    public static void rerollPlayerQuestsWeekly(MinecraftServer server, ServerPlayer player) {
        ScheduledQuestAssignmentService.rerollPlayerQuestsWeekly(server, player);
    }

    /**
     * Rerolls both daily and weekly quests.
     * Delegates to {@link ScheduledQuestAssignmentService#rerollPlayerQuestsBoth}.
     */
    public static void rerollPlayerQuestsBoth(MinecraftServer server, ServerPlayer player) {
        ScheduledQuestAssignmentService.rerollPlayerQuestsBoth(server, player);
    }

    /**
     * Selective reroll: rerolls daily or weekly based on flags.
     * Delegates to {@link ScheduledQuestAssignmentService#rerollPlayerQuests}.
     */
    public static void rerollPlayerQuests(MinecraftServer server, ServerPlayer player,
                                          boolean rerollDaily, boolean rerollWeekly) {
        ScheduledQuestAssignmentService.rerollPlayerQuests(server, player, rerollDaily, rerollWeekly);
    }

    /**
     * Rolls elemental quests for a specific element.
     * Delegates to {@link ElementalQuestAssignmentService#rollElementalQuests}.
     */
    public static void rollElementalQuests(ServerPlayer player, ElementalSoulType element) {
        ElementalQuestAssignmentService.rollElementalQuests(player, element);
    }

    /**
     * Rolls elemental quests for the player's current souls.
     * Delegates to {@link ElementalQuestAssignmentService#rollElementalQuestsForCurrentSouls}.
     */
    public static void rollElementalQuestsForCurrentSouls(ServerPlayer player) {
        ElementalQuestAssignmentService.rollElementalQuestsForCurrentSouls(player);
    }

    /**
     * Removes elemental quests for the player's current souls.
     * Delegates to {@link ElementalQuestAssignmentService#clearElementalQuestsForCurrentSouls}.
     */
    public static void clearElementalQuestsForCurrentSouls(ServerPlayer player) {
        ElementalQuestAssignmentService.clearElementalQuestsForCurrentSouls(player);
    }

    // ── Required quest initialization ────────────────────────────────────

    // Applies required quests only when the player has no active or completed quests.
    private static void ensureRequiredApplied(ServerPlayer player) {
        // The only trigger is both sets being empty. A player with even one completed quest never
        // receives required quests here, and the reset counter is passed through unchanged.
        Set<ResourceLocation> active = STExtarsStorage.Quests.active(player);
        Set<ResourceLocation> completed = STExtarsStorage.Quests.completed(player);
        if (active.isEmpty() && completed.isEmpty()) {
            RequiredQuestSelector.applyRequiredOnCharacterReset(
                    player,
                    TensuraStorages.getPlayerDataFrom(player).getResetCounter()
            );
        }
    }

    private PlayerQuestAssignmentService() {}
}

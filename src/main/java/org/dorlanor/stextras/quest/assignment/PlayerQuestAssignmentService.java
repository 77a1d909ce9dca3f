/*
 * Sets a player's quests on the server in a fixed order and passes most other requests on to the
 * scheduled, race-prestige and elemental assignment services unchanged. Two kinds of state are
 * involved: the player's quest storage, reached by casting the player to ISTExtrasQuests, and the
 * server-wide schedule held in QuestScheduleSavedData. setupQuests runs these steps in order:
 * required quests, the schedule update, matching the player to the schedule, repeatables, race
 * prestige, and elemental clean-up.
 */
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

public final class PlayerQuestAssignmentService {

    /**
     * The order matters: the schedule is brought up to date before the player is matched to it,
     * and required quests are checked first, while a new player holds no quests (the schedule
     * update itself hands out daily and weekly quests to online players).
     */
    public static void setupQuests(MinecraftServer server, ServerPlayer player) {
        // Ensure required exists for known reset count
        ensureRequiredApplied(player);

        QuestScheduleService.ensureScheduleUpToDate(server);

        ensurePlayerMatchesSchedule(server, player);

        // Repeatables and race prestige are handled only after the player matches the schedule.
        // Race prestige is called with forceImmediateApply false and sync false, so this step
        // sends no packet even if it leaves the storage dirty.
        RepeatableQuestService.ensureRepeatablesApplied(player);
        RacePrestigeAssignmentService.ensureForCurrentRace(player, false, false);
        ElementalQuestAssignmentService.clearElementalQuestsForSupremeSouls(player);
    }

    public static void ensurePlayerMatchesSchedule(MinecraftServer server, ServerPlayer player) {
        STExtrasQuestStorage storage = ((ISTExtrasQuests) player).stextras$getQuests();
        // Pruning happens before the network check, so ids that are no longer available are
        // removed even when reconciling is not allowed.
        storage.pruneUnavailableQuestIds();
        if (!STExtrasNetwork.canReconcile(player)) return;

        QuestScheduleSavedData data = QuestScheduleSavedData.get(server);
        QuestSchedule schedule = data.schedule();

        // When the network is enabled this is false and validateAgainst is never called. Otherwise
        // the flag is whatever validateAgainst returns for the saved schedule, and it goes on as
        // the freshReroll argument.
        boolean hasSchedule = !STExtrasNetwork.enabled() && storage.validateAgainst(schedule);

        applyCurrentToPlayer(server, player, hasSchedule);
    }

    public static void applyCurrentToPlayer(MinecraftServer server, ServerPlayer player, boolean freshReroll) {
        ScheduledQuestAssignmentService.applyCurrentToPlayer(server, player, freshReroll);
    }

    /**
     * This overload uses forceImmediateApply false and sync true.
     */
    public static void ensureRacePrestigeForCurrentRace(ServerPlayer player) {
        RacePrestigeAssignmentService.ensureForCurrentRace(player);
    }

    public static void ensureRacePrestigeForCurrentRace(ServerPlayer player, boolean justEvolved) {
        RacePrestigeAssignmentService.ensureForCurrentRace(player, justEvolved);
    }

    public static boolean tryCompleteRacePrestigeForCurrentRace(ServerPlayer player) {
        return RacePrestigeAssignmentService.tryCompleteForCurrentRace(player);
    }

    /**
     * Runs only for a player with no active and no completed quests of any category. Required
     * quests are then chosen from the Tensura reset counter in the player's data.
     */
    private static void ensureRequiredApplied(ServerPlayer player) {
        Set<ResourceLocation> active = STExtarsStorage.Quests.active(player);
        Set<ResourceLocation> completed = STExtarsStorage.Quests.completed(player);
        if (!active.isEmpty() || !completed.isEmpty()) return;

        int reset = TensuraStorages.getPlayerDataFrom(player).getResetCounter();
        RequiredQuestSelector.applyRequiredOnCharacterReset(player, reset);
    }

    /**
     * The reroll entry points below forward their arguments unchanged to
     * ScheduledQuestAssignmentService.
     */
    public static void rerollPlayerQuestsDaily(MinecraftServer server, ServerPlayer player) {
        ScheduledQuestAssignmentService.rerollPlayerQuestsDaily(server, player);
    }

    public static void rerollPlayerQuestsWeekly(MinecraftServer server, ServerPlayer player) {
        ScheduledQuestAssignmentService.rerollPlayerQuestsWeekly(server, player);
    }

    public static void rerollPlayerQuestsBoth(MinecraftServer server, ServerPlayer player) {
        ScheduledQuestAssignmentService.rerollPlayerQuestsBoth(server, player);
    }

    public static void rerollPlayerQuests(MinecraftServer server, ServerPlayer player, boolean daily, boolean weekly) {
        ScheduledQuestAssignmentService.rerollPlayerQuests(server, player, daily, weekly);
    }

    public static void rollElementalQuests(ServerPlayer player, ElementalSoulType element) {
        ElementalQuestAssignmentService.rollElementalQuests(player, element);
    }

    public static void rollElementalQuestsForCurrentSouls(ServerPlayer player) {
        ElementalQuestAssignmentService.rollElementalQuestsForCurrentSouls(player);
    }

    public static void clearElementalQuestsForCurrentSouls(ServerPlayer player) {
        ElementalQuestAssignmentService.clearElementalQuestsForCurrentSouls(player);
    }

    private PlayerQuestAssignmentService() {}
}

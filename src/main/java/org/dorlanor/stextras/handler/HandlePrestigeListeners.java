package org.dorlanor.stextras.handler;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.RaceEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.net.proxy.STExtrasNetwork;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.quest.assignment.RacePrestigeAssignmentService;
import org.dorlanor.stextras.quest.assignment.RepeatableQuestService;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestObjectiveType;
import org.dorlanor.stextras.quest.definition.QuestSubordinateMode;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.reward.QuestRewardService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

/**
 * The quest engine. Kills (KILL) and mastered skills (MASTER) advance the player's active quests;
 * a completed quest grants its rewards and fires QUEST_COMPLETED. It also turns the host's race
 * and skill events into RACE_EVOLVE and SKILL_MASTERED, and re-applies quests after an evolution
 * or a prestige. Changed quest storage reaches the client with the player's next dirty sync.
 */
public class HandlePrestigeListeners {
    private static boolean initialized = false;

    private HandlePrestigeListeners() {}

    /** Runs at most once. */
    public static void init() {
        if (initialized) return;
        initialized = true;

        // Host events into the mod's hub. Only server players evolve through RACE_EVOLVE.
        RaceEvents.SET_RACE.register((owner, race, evolution) -> {
            if (evolution && owner instanceof ServerPlayer player) STPlayerEvents.fireRaceEvolve(player, race.getRace());
        });
        SkillEvents.SKILL_MASTERED.register((instance, owner) -> STPlayerEvents.fireSkillMastered(owner, instance));

        EntityEvent.LIVING_DEATH.register(HandlePrestigeListeners::onLivingDeath);
        STPlayerEvents.SKILL_MASTERED.register(HandlePrestigeListeners::onSkillMastered);

        // A new race may have its own prestige quests; justEvolved lets stat-first kill quests
        // start at once even when they are not applied immediately.
        STPlayerEvents.RACE_EVOLVE.register((player, race) ->
                PlayerQuestAssignmentService.ensureRacePrestigeForCurrentRace(player, true));

        // After a prestige the next level's required quests apply, repeatables are re-checked
        // against the new reset counter, and race quests follow the reset race.
        STPlayerEvents.PRESTIGE_LEVEL.register((player, level) -> {
            PrestigeUtils.applyPrestigeQuests(player);
            RepeatableQuestService.ensureRepeatablesApplied(player);
            PlayerQuestAssignmentService.ensureRacePrestigeForCurrentRace(player);
        });
    }

    /**
     * Grants a quest that storage has just marked completed: personal rewards, subordinate rewards
     * when a subordinate made the final progress (null otherwise), a chat line and QUEST_COMPLETED.
     */
    public static void finishCompletedQuest(ServerPlayer player, STExtrasQuestStorage storage, ResourceLocation questId,
                                            QuestDefinition quest, LivingEntity subordinate) {
        QuestRewardService.grant(player, quest);
        if (subordinate != null) QuestRewardService.grantSubordinate(player, subordinate, quest);

        String name = quest.name != null && !quest.name.isBlank() ? quest.name : questId.toString();
        player.sendSystemMessage(Component.literal("Quest completed: ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(name).withStyle(ChatFormatting.YELLOW)));
        STPlayerEvents.fireQuestCompleted(player, questId);
    }

    /** Always passes, so quest progress never changes the death itself. */
    private static EventResult onLivingDeath(LivingEntity killed, DamageSource source) {
        if (killed == null || source == null) return EventResult.pass();
        Entity killer = source.getEntity();

        if (killer instanceof ServerPlayer player) {
            progress(player, null, QuestObjectiveType.KILL, q -> matchesKill(q, killed, source), killed.getUUID().toString());
        } else if (killer instanceof LivingEntity subordinate) {
            ServerPlayer owner = ownerOf(subordinate);
            if (owner != null) {
                progress(owner, subordinate, QuestObjectiveType.KILL, q -> matchesKill(q, killed, source), killed.getUUID().toString());
            }
        }
        return EventResult.pass();
    }

    /** Counts for the player who mastered the skill, or for the owner of a subordinate that did. */
    private static void onSkillMastered(LivingEntity entity, ManasSkillInstance skill) {
        if (entity == null || skill == null) return;
        ResourceLocation skillId = skill.getSkillId();
        Predicate<QuestDefinition> matches = q -> q.types.isEmpty() || q.types.contains(skillId);

        if (entity instanceof ServerPlayer player) {
            progress(player, null, QuestObjectiveType.MASTER, matches, skillId.toString());
        } else {
            ServerPlayer owner = ownerOf(entity);
            if (owner != null) progress(owner, entity, QuestObjectiveType.MASTER, matches, skillId.toString());
        }
    }

    /**
     * Adds one unit to every matching active quest of the player. countKey is remembered per
     * quest, so the same kill or skill never counts twice for one quest. Daily and weekly quests
     * wait while the network schedule is not ready.
     */
    private static void progress(ServerPlayer player, LivingEntity subordinate, QuestObjectiveType type,
                                 Predicate<QuestDefinition> matches, String countKey) {
        STExtrasQuestStorage storage = ((ISTExtrasQuests) player).stextras$getQuests();
        Predicate<QuestDefinition> counts = q -> q.creator == type && countsFor(q.subordinate, subordinate) && matches.test(q);
        startRaceQuests(player, storage, counts);

        for (QuestCategory category : QuestCategory.values()) {
            if (!STExtrasNetwork.canProgress(player, category)) continue;
            // Copied because completing a quest changes the live set.
            for (ResourceLocation id : new ArrayList<>(storage.active(category))) {
                QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
                if (quest == null || !counts.test(quest)) continue;
                if (storage.hasCounted(id, countKey)) continue;
                storage.addCounted(id, countKey);

                boolean completed;
                if (quest.noAmountRequired()) {
                    storage.markCompleted(id);
                    completed = true;
                } else {
                    completed = storage.addProgressAndMaybeComplete(id, 1, quest.amount);
                }
                if (completed) finishCompletedQuest(player, storage, id, quest, subordinate);
            }
        }
    }

    /**
     * Starts the current race's prestige quests on the first action one of them counts, for a
     * player at max evolution whose race is not yet completed. The triggering action is left out
     * of the kill-stat seed, since the loop in progress counts it. The start is announced once.
     */
    private static void startRaceQuests(ServerPlayer player, STExtrasQuestStorage storage, Predicate<QuestDefinition> counts) {
        Optional<ResourceLocation> raceId = STExtarsStorage.Quests.currentRaceId(player);
        if (raceId.isEmpty() || storage.hasCompletedRace(raceId.get())) return;

        List<QuestDefinition> pool = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                .filter(q -> raceId.get().equals(q.race))
                .toList();
        Set<ResourceLocation> triggered = pool.stream().filter(counts).map(q -> q.id).collect(Collectors.toSet());
        if (triggered.isEmpty() || !isAtMaxEvolution(player)) return;

        boolean started = RacePrestigeAssignmentService.applyRaceQuests(player, storage, pool, triggered, 1);
        if (started && storage.markStartedRaceMessage(raceId.get())) {
            String raceName = RaceAPI.getRaceFrom(player).getRace()
                    .map(race -> race.getDisplayName().getString())
                    .orElse(raceId.get().toString());
            player.sendSystemMessage(Component.literal("Race prestige quests started: ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(raceName).withStyle(ChatFormatting.YELLOW)));
        }
    }

    private static boolean countsFor(QuestSubordinateMode mode, LivingEntity subordinate) {
        if (mode == null || mode == QuestSubordinateMode.NONE) return subordinate == null;
        if (mode == QuestSubordinateMode.ONLY) return subordinate != null;
        return true;
    }

    /** Every filter the quest sets must hold; a filter left empty accepts anything. */
    private static boolean matchesKill(QuestDefinition quest, LivingEntity killed, DamageSource source) {
        if (!quest.types.isEmpty() && !quest.types.contains(BuiltInRegistries.ENTITY_TYPE.getKey(killed.getType()))) return false;
        if (quest.mobCategory != null && killed.getType().getCategory() != quest.mobCategory) return false;
        // Tags are the entity's own (scoreboard) tags; any one of them is enough.
        if (quest.tags != null && !quest.tags.isEmpty() && quest.tags.stream().noneMatch(killed.getTags()::contains)) return false;
        if (!quest.damageTypes.isEmpty() && quest.damageTypes.stream()
                .noneMatch(id -> source.is(ResourceKey.create(Registries.DAMAGE_TYPE, id)))) return false;
        return quest.damageTypeTags.isEmpty() || quest.damageTypeTags.stream()
                .anyMatch(id -> source.is(TagKey.create(Registries.DAMAGE_TYPE, id)));
    }

    /** The online player who permanently owns the entity (a Tensura subordinate), or null. */
    private static ServerPlayer ownerOf(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        UUID ownerId = existence == null ? null : existence.getPermanentOwner();
        MinecraftServer server = entity.getServer();
        if (ownerId == null || server == null) return null;
        return server.getPlayerList().getPlayer(ownerId);
    }

    private static boolean isAtMaxEvolution(ServerPlayer player) {
        return RaceAPI.getRaceFrom(player).getRace()
                .map(race -> race.getNextEvolutions(player).isEmpty())
                .orElse(false);
    }
}

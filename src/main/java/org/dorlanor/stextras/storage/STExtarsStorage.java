package org.dorlanor.stextras.storage;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.elementalSouls.IElementalSouls;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.player.client.ClientSTExtrasPlayerStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.storage.quest.client.ClientSTExtrasQuests;
import org.dorlanor.stextras.utils.PrestigeUtils;

/**
 * Static access to the data the mixins attach to players: ServerPlayer carries ISTExtrasPlayer and
 * ISTExtrasQuests, LocalPlayer carries the client copies. The no-argument methods read the local
 * player and belong to the client.
 */
public class STExtarsStorage {
    /**
     * Soul storage for living entities that are not players. It lives only as long as the entity
     * and is never saved or synced.
     */
    private static final Map<LivingEntity, STExtrasElementalSoulStorage> ENTITY_SOULS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Never null: players return their own storage, any other entity gets a server-side one that
     * is created on first use.
     */
    public static STExtrasElementalSoulStorage elementalSouls(LivingEntity entity) {
        if (entity instanceof IElementalSouls souls) {
            return souls.getElementalSouls();
        }
        return ENTITY_SOULS.computeIfAbsent(entity, e -> new STExtrasElementalSoulStorage());
    }

    /**
     * The local player's synced souls, or null with no local player.
     */
    public static STExtrasElementalSoulStorage clientElementalSouls() {
        ClientSTExtrasPlayerStorage player = Client.player();
        return player == null ? null : player.getElementalSouls();
    }

    public static class Player {
        /**
         * Soul grade levels run from 0 to this; each level has one threshold.
         */
        private static final int SOUL_GRADE_LEVELS = 6;
        /**
         * The thresholds last received from the server, used by the client label.
         */
        private static final List<Integer> CLIENT_THRESHOLDS = new ArrayList<>();

        public static int getSoulGrade(ServerPlayer player) {
            return ((ISTExtrasPlayer) player).getSoulGrade();
        }

        public static int getSoulGrade() {
            ClientSTExtrasPlayerStorage player = Client.player();
            return player == null ? 0 : player.getSoulGrade();
        }

        /**
         * The storage clamps to 0. The event fires with the stored value, and only when it
         * changed.
         */
        public static void setSoulGrade(ServerPlayer player, int value) {
            ISTExtrasPlayer data = (ISTExtrasPlayer) player;
            int before = data.getSoulGrade();
            data.setSoulGrade(value);
            int after = data.getSoulGrade();
            if (before != after) {
                STPlayerEvents.fireSoulGradeChanged(player, before, after);
            }
        }

        public static int getReincarnationEssence(ServerPlayer player) {
            return ((ISTExtrasPlayer) player).getReincarnationEssence();
        }

        public static int getReincarnationEssence() {
            ClientSTExtrasPlayerStorage player = Client.player();
            return player == null ? 0 : player.getReincarnationEssence();
        }

        public static void setReincarnationEssence(ServerPlayer player, int value) {
            ISTExtrasPlayer data = (ISTExtrasPlayer) player;
            int before = data.getReincarnationEssence();
            data.setReincarnationEssence(value);
            int after = data.getReincarnationEssence();
            if (before != after) {
                STPlayerEvents.fireReincarnationEssenceChanged(player, before, after);
            }
        }

        public static List<ResourceLocation> getLockedSkills(ServerPlayer player) {
            return ((ISTExtrasPlayer) player).getLockedSkills();
        }

        public static int getSoulGradeLevel(ServerPlayer player) {
            return getSoulGradeLevel(getSoulGrade(player));
        }

        /**
         * The number of thresholds the grade has reached: with thresholds 2, 4, 6, 8, 10, 12 a
         * grade of 5 is level 2.
         */
        public static int getSoulGradeLevel(int soulGrade) {
            return levelFor(soulGrade, getSoulGradeLevelThresholds());
        }

        /**
         * The configured override list when it is enabled and not empty. Otherwise the configured
         * total is spread evenly over the six levels, each threshold at least one above the last:
         * a total of 12 gives 2, 4, 6, 8, 10, 12, and a total of 0 gives 1 to 6.
         */
        public static List<Integer> getSoulGradeLevelThresholds() {
            STPrestigeConfig config = PrestigeUtils.CONFIG_PRESTIGE;
            if (isSoulGradeLevelOverrideEnabled() && config.soulGradeLevelThresholds != null && !config.soulGradeLevelThresholds.isEmpty()) {
                List<Integer> override = new ArrayList<>(config.soulGradeLevelThresholds);
                override.sort(Integer::compare);
                return override.size() > SOUL_GRADE_LEVELS ? override.subList(0, SOUL_GRADE_LEVELS) : override;
            }

            int total = getTotalConfiguredSoulGrade();
            List<Integer> thresholds = new ArrayList<>(SOUL_GRADE_LEVELS);
            int previous = 0;
            for (int level = 1; level <= SOUL_GRADE_LEVELS; level++) {
                int even = (int) Math.ceil(total * (double) level / SOUL_GRADE_LEVELS);
                previous = Math.max(previous + 1, even);
                thresholds.add(previous);
            }
            return thresholds;
        }

        /**
         * Client side: replaces the thresholds the label is computed from.
         */
        public static void acceptSoulGradeLevelSync(List<Integer> thresholds) {
            synchronized (CLIENT_THRESHOLDS) {
                CLIENT_THRESHOLDS.clear();
                CLIENT_THRESHOLDS.addAll(thresholds);
            }
        }

        public static boolean isSoulGradeLevelOverrideEnabled() {
            return PrestigeUtils.CONFIG_PRESTIGE.soulGradeLevelOverride;
        }

        public static int getAdditionalSoulGradeForAutoLevels() {
            return Math.max(0, PrestigeUtils.CONFIG_PRESTIGE.additionalSoulGradeForAutoLevels);
        }

        /**
         * The soul grade a player can earn from the race prestige tracks that are not disabled,
         * plus the configured bonus for automatic levels.
         */
        public static int getTotalConfiguredSoulGrade() {
            Set<ResourceLocation> disabled = Quests.disabledRacePrestigeRaces();
            int total = getAdditionalSoulGradeForAutoLevels();
            for (ResourceLocation raceId : RacePrestigeMetadataRegistry.INSTANCE.getAllRaceIds()) {
                if (disabled.contains(raceId)) continue;
                total += Math.max(0, RacePrestigeMetadataRegistry.INSTANCE.soulGradeReward(raceId));
            }
            return total;
        }

        /**
         * Client side: the local player's soul grade level, from the thresholds the server sent
         * (or the local ones before any sync).
         */
        public static String soulGradeLabel() {
            List<Integer> thresholds;
            synchronized (CLIENT_THRESHOLDS) {
                thresholds = CLIENT_THRESHOLDS.isEmpty() ? getSoulGradeLevelThresholds() : new ArrayList<>(CLIENT_THRESHOLDS);
            }
            return Integer.toString(levelFor(getSoulGrade(), thresholds));
        }

        /**
         * Reincarnation essence rewards of daily, weekly and repeatable quests grow with the
         * prestige cost, so they keep their share of it: at reset counter 4 the cost is 1125
         * against 500, and a 100 reward becomes 225. Other categories pay the base amount.
         */
        public static int GetREBoosted(int resetCounter, int baseRe, QuestCategory category) {
            if (baseRe <= 0) return 0;
            if (category != QuestCategory.DAILY && category != QuestCategory.WEEKLY && category != QuestCategory.REPEATABLE) {
                return baseRe;
            }
            long boosted = (long) baseRe * PrestigeUtils.getReincarnationEssenceCost(resetCounter)
                    / PrestigeUtils.getReincarnationEssenceCost(0);
            return (int) Math.min(Integer.MAX_VALUE, boosted);
        }

        private static int levelFor(int soulGrade, List<Integer> thresholds) {
            int level = 0;
            for (int threshold : thresholds) {
                if (soulGrade >= threshold) level++;
            }
            return Math.min(SOUL_GRADE_LEVELS, level);
        }
    }

    public static class Quests {
        private static final Set<ResourceLocation> CLIENT_RACE_IDS = new LinkedHashSet<>();
        private static final Map<ResourceLocation, List<ResourceLocation>> CLIENT_RACE_QUESTS = new LinkedHashMap<>();

        /**
         * Active ids of every category, as a new set.
         */
        public static Set<ResourceLocation> active(ServerPlayer player) {
            return quests(player).activeAll();
        }

        public static Set<ResourceLocation> active(ServerPlayer player, QuestCategory category) {
            return quests(player).active(category);
        }

        public static Set<ResourceLocation> completed(ServerPlayer player) {
            return quests(player).completedAll();
        }

        /**
         * The registry id of the player's current race, as RacePrestigeAssignmentService keys race
         * quests; empty with no race.
         */
        public static Optional<ResourceLocation> currentRaceId(ServerPlayer player) {
            Optional<ManasRaceInstance> raceInstance = RaceAPI.getRaceFrom(player).getRace();
            if (raceInstance.isEmpty()) return Optional.empty();

            Registrar<ManasRace> registry = RaceAPI.getRaceRegistry();
            return Optional.ofNullable(registry.getId(raceInstance.get().getRace()));
        }

        /**
         * Client side: the race ids that have a prestige track.
         */
        public static void acceptRaceIdsSync(Set<ResourceLocation> raceIds) {
            synchronized (CLIENT_RACE_IDS) {
                CLIENT_RACE_IDS.clear();
                CLIENT_RACE_IDS.addAll(raceIds);
            }
        }

        /**
         * Client side: the race quest ids of each race.
         */
        public static void acceptRaceQuestsSync(Map<ResourceLocation, List<ResourceLocation>> raceQuests) {
            synchronized (CLIENT_RACE_QUESTS) {
                CLIENT_RACE_QUESTS.clear();
                raceQuests.forEach((race, quests) -> CLIENT_RACE_QUESTS.put(race, List.copyOf(quests)));
            }
        }

        /**
         * Race ids listed as disabled in the prestige config. Entries that are not valid ids are
         * left out.
         */
        public static Set<ResourceLocation> disabledRacePrestigeRaces() {
            Set<ResourceLocation> out = new LinkedHashSet<>();
            List<String> raw = PrestigeUtils.CONFIG_PRESTIGE.disabledRacePrestigeRaces;
            if (raw == null) return out;
            for (String entry : raw) {
                ResourceLocation id = entry == null ? null : ResourceLocation.tryParse(entry.trim());
                if (id != null) out.add(id);
            }
            return out;
        }

        public static long secondsUntilNextDaily() {
            return QuestScheduleService.secondsUntilNextDailyUtc();
        }

        public static long secondsUntilNextWeekly() {
            return QuestScheduleService.secondsUntilNextWeeklyUtc();
        }

        private static STExtrasQuestStorage quests(ServerPlayer player) {
            return ((ISTExtrasQuests) player).stextras$getQuests();
        }
    }

    public static class Client {
        private static volatile int bossKills;

        /**
         * The local player's synced data, or null with no local player.
         */
        public static ClientSTExtrasPlayerStorage player() {
            return Minecraft.getInstance().player instanceof ClientSTExtrasPlayerStorage storage ? storage : null;
        }

        /**
         * The boss kill count the server last sent.
         */
        public static int bossKills() {
            return bossKills;
        }

        public static void setBossKills(int kills) {
            bossKills = Math.max(0, kills);
        }

        /**
         * The local player's synced quests, or null with no local player.
         */
        public static STExtrasQuestStorage quests() {
            return Minecraft.getInstance().player instanceof ClientSTExtrasQuests quests ? quests.stextras$clientQuests() : null;
        }
    }
}

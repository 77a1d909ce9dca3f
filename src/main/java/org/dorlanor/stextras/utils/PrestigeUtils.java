/*
 * Decides whether a server player may prestige, and carries it out. canPrestige combines Tensura
 * player, race and existence data with this mod's storage: the player needs a race with no further
 * evolutions, true hero or true demon lord status, enough reincarnation essence, enough boss kills
 * and no active required quests. The essence cost and the boss requirement are both keyed by the
 * player's reset counter. doPrestige rechecks that gate, fires the prestige event, raises soul
 * grade only when no race prestige quest was completed, then rerolls quests as the configured mode
 * says.
 */
package org.dorlanor.stextras.utils;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;

import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.net.S2C.STExtrasBossKillsSync;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.quest.assignment.RequiredQuestSelector;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.STExtarsStorage;

public class PrestigeUtils {
    /**
     * Cost per prestige level, indexed directly by prestige; past the last entry the cost grows by
     * 12% per level.
     */
    private static final int[] PRESTIGE_RE_COSTS = {
            500, 625, 775, 900, 1125, 1350, 1675, 2000, 2775, 3525, 4300, 5525,
            6750, 8325, 9925, 11500, 13800, 16100, 18400, 20700, 23000
    };

    /**
     * Shared config instance; the boss counting, boss requirement and reroll mode all read its
     * fields at call time.
     */
    public static final STPrestigeConfig CONFIG_PRESTIGE = ConfigRegistry.getConfig(STPrestigeConfig.class);

    /**
     * Example: prestige 21 runs the loop once, 23000 * 1.12 = 25760, rounded to 25750; prestige 22
     * runs it twice, 25750 * 1.12 = 28840, rounded to 28850.
     */
    public static int getReincarnationEssenceCost(int prestige) {
        // Negative prestige also pays the first entry instead of indexing out of bounds.
        if (prestige <= 0) {
            return PRESTIGE_RE_COSTS[0];
        }

        if (prestige < PRESTIGE_RE_COSTS.length) {
            return PRESTIGE_RE_COSTS[prestige];
        }

        int cost = PRESTIGE_RE_COSTS[PRESTIGE_RE_COSTS.length - 1];
        for (int currentPrestige = PRESTIGE_RE_COSTS.length; currentPrestige <= prestige; currentPrestige++) {
            cost = roundToNearest25(cost * 1.12);
        }

        return cost;
    }

    public static boolean canPrestige(ServerPlayer player) {
        ITensuraPlayer tensuraPlayerData = TensuraStorages.getPlayerDataFrom(player);
        Races raceData = RaceAPI.getRaceFrom(player);
        IExistence existenceData = TensuraStorages.getExistenceFrom(player);

        // A player with no race counts as not fully evolved, so they cannot prestige.
        boolean maxEvo = raceData.getRace()
                .map(race -> race.getNextEvolutions(player).isEmpty())
                .orElse(false);
        boolean awaken = existenceData.isTrueHero() || existenceData.isTrueDemonLord();
        boolean enoughRe = STExtarsStorage.Player.getReincarnationEssence(player) >= getReincarnationEssenceCost(tensuraPlayerData.getResetCounter());
        boolean boss = getBossKillCount(player) >= requiredBossKills(tensuraPlayerData.getResetCounter());
        // Passes only when no quest of the REQUIRED category is still active.
        boolean quests = STExtarsStorage.Quests.active(player, QuestCategory.REQUIRED).isEmpty();
        return maxEvo && awaken && enoughRe && boss && quests;
    }

    public static void doPrestige(ServerPlayer player) {
        // Returns silently when any condition fails, so callers are not told which one.
        if (!canPrestige(player)) return;

        STPlayerEvents.firePrestige(player);

        // Completing a race prestige quest takes the place of the soul grade increase.
        boolean racePrestige = PlayerQuestAssignmentService.tryCompleteRacePrestigeForCurrentRace(player);

        if (!racePrestige) STExtarsStorage.Player.setSoulGrade(player, STExtarsStorage.Player.getSoulGrade(player) + 1);

        // Unknown or blank config values resolve to BOTH, so quests are rerolled unless NONE is
        // set.
        switch (resolvePrestigeQuestRerollMode()) {
            case BOTH -> PlayerQuestAssignmentService.rerollPlayerQuestsBoth(player.getServer(), player);
            case WEEKLY -> PlayerQuestAssignmentService.rerollPlayerQuestsWeekly(player.getServer(), player);
            case DAILY -> PlayerQuestAssignmentService.rerollPlayerQuestsDaily(player.getServer(), player);
            case NONE -> {
            }
        }
    }

    /**
     * Clears essence and sends the current boss kill count to the client; kill statistics
     * themselves are not cleared here.
     */
    public static void resetPlayer(ServerPlayer player) {
        STExtarsStorage.Player.setReincarnationEssence(player, 0);
        STExtrasBossKillsSync.sendTo(player, getBossKillCount(player));
    }

    public static void applyPrestigeQuests(ServerPlayer player) {
        int prestige = TensuraStorages.getPlayerDataFrom(player).getResetCounter();
        RequiredQuestSelector.applyRequiredOnCharacterReset(player, prestige);
    }

    // Counts kills of configured bosses that exist in the entity registry
    public static int getBossKillCount(ServerPlayer player) {
        int bossKillCount = 0;
        // Ids that fail to parse or are not registered entity types are skipped. With repeats
        // allowed every kill adds to the total; otherwise each boss adds at most 1.
        for (String bossId : CONFIG_PRESTIGE.validBosses) {
            ResourceLocation rl = ResourceLocation.tryParse(bossId);
            if (rl == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(rl)) continue;
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(rl);
            Stat<EntityType<?>> stat = Stats.ENTITY_KILLED.get(entityType);
            int kills = player.getStats().getValue(stat);
            if (CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills) {
                bossKillCount += kills;
            } else if (kills > 0) {
                bossKillCount += 1;
            }
        }
        return bossKillCount;
    }

    /**
     * Uses the same filter as getBossKillCount, so the unique-kill requirement never exceeds the
     * number of bosses that can be counted.
     */
    private static int getActualValidBossCount() {
        int validCount = 0;
        for (String bossId : CONFIG_PRESTIGE.validBosses) {
            ResourceLocation rl = ResourceLocation.tryParse(bossId);
            if (rl != null && BuiltInRegistries.ENTITY_TYPE.containsKey(rl)) validCount++;
        }
        return validCount;
    }

    public static int requiredBossKills(int prestige) {
        if (CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills) {
            // Repeat mode: round(1 + 0.55 * prestige), clamped to 1..15. For example, prestige 4
            // gives 3.2, which becomes 3; prestige 26 gives 15.3, which becomes 15.
            int bosses = (int)Math.round(1.0 + (prestige * 0.55));
            return Math.max(1, Math.min(15, bosses));
        }

        int actualValidBosses = getActualValidBossCount();
        int maxBosses = Math.min(6, actualValidBosses);
        // With no valid bosses the requirement is 0, so the boss condition in canPrestige passes.
        if (maxBosses <= 0) return 0;

        // Rises toward maxBosses as prestige grows. With 6 bosses: prestige 0 gives 0, raised to
        // 1; prestige 4 gives 6 * 0.632 = 3.79, which rounds up to 4.
        double scale = maxBosses * (1.0 - Math.exp(-0.25 * prestige));
        return Math.min(maxBosses, Math.max(1, (int)Math.ceil(scale)));
    }

    private static int roundToNearest25(double value) {
        // Math.round returns a long here, so the product is computed as a long and then narrowed
        // to int.
        return (int) (Math.round(value / 25.0) * 25L);
    }

    private static PrestigeQuestRerollMode resolvePrestigeQuestRerollMode() {
        return PrestigeQuestRerollMode.fromConfig(CONFIG_PRESTIGE.prestigeQuestRerollMode);
    }

    private enum PrestigeQuestRerollMode {
        BOTH,
        WEEKLY,
        DAILY,
        NONE;

        /**
         * Trims and upper-cases the value, so " weekly " matches WEEKLY; null, blank or unmatched
         * values fall back to BOTH.
         */
        private static PrestigeQuestRerollMode fromConfig(String raw) {
            if (raw == null || raw.isBlank()) return BOTH;

            try {
                return PrestigeQuestRerollMode.valueOf(raw.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return BOTH;
            }
        }
    }
}

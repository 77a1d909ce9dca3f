/*
 * Chooses and installs each player's daily and weekly quests from the current schedule. It draws
 * from the quest registry with a seeded random source, so the same player, schedule code, nonce
 * and reroll salt give the same picks. Schedule data comes either from the network snapshot or
 * from the server's saved schedule. Weekly quests are picked before daily ones, and their
 * signatures are added to the set the daily draw avoids. Picks are written into the player's quest
 * storage, and the applied codes and nonces are recorded so later calls can tell whether a
 * category is stale.
 */
package org.dorlanor.stextras.quest.assignment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.net.proxy.STExtrasNetwork;
import org.dorlanor.stextras.net.proxy.protocol.ScheduleSnapshot;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

public final class ScheduledQuestAssignmentService {
	/**
	 * Chance, in percent, of one extra quest, indexed by the player's soul grade clamped to 0..6;
	 * for example, grade 3 gives a 12% chance.
	 */
	private static final int[] BONUS_QUEST_PERCENT = {0, 3, 7, 12, 18, 28, 40};
	/**
	 * Column order for both weight tables: column i weights RARITIES_ORDER[i].
	 */
	private static final QuestRarity[] RARITIES_ORDER = {
			QuestRarity.NOVICE,
			QuestRarity.ADEPT,
			QuestRarity.INTERMEDIATE,
			QuestRarity.EXPERT,
			QuestRarity.MASTER
	};
	/**
	 * Relative rarity weights for daily draws, one row per clamped soul grade. Rows need not total
	 * 100, because rollRarityFor rolls against the sum of the weights it keeps.
	 */
	private static final int[][] DAILY_RARITY_WEIGHTS = {
			{30, 30, 25, 10, 5},
			{28, 30, 27, 10, 5},
			{26, 28, 29, 12, 5},
			{24, 26, 31, 14, 5},
			{22, 24, 33, 16, 6},
			{20, 22, 35, 17, 6},
			{18, 20, 37, 18, 7}
	};
	/**
	 * Weekly counterpart of the daily table, with more weight on INTERMEDIATE and EXPERT at every
	 * grade.
	 */
	private static final int[][] WEEKLY_RARITY_WEIGHTS = {
			{20, 25, 30, 20, 5},
			{18, 25, 32, 20, 5},
			{16, 23, 34, 22, 5},
			{14, 21, 36, 24, 5},
			{12, 19, 38, 25, 6},
			{10, 17, 40, 26, 6},
			{8, 15, 42, 27, 8}
	};

	/**
	 * Brings both categories in line with the current schedule. With freshReroll false, quests
	 * that are still wanted keep their progress and completed ones are not re-added; with true,
	 * both categories are cleared and refilled. On the network path freshReroll becomes the force
	 * flag, so unchanged categories are left alone unless it is true.
	 */
	public static void applyCurrentToPlayer(MinecraftServer server, ServerPlayer player, boolean freshReroll) {
		if (!STExtrasNetwork.canReconcile(player)) {
			return;
		}

		if (STExtrasNetwork.enabled()) {
			applyNetworkCurrent(server, player, freshReroll);
			return;
		}

		QuestSchedule schedule = QuestScheduleSavedData.get(server).schedule();
		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
		// The categories passed here are the ones being rebuilt, the same role they play in
		// collectBlockedSignatures.
		Set<String> blockedSignatures = QuestDuplicateSignatures.collectActiveSignatures(
				store,
				QuestCategory.DAILY,
				QuestCategory.WEEKLY
		);
		Set<ResourceLocation> desiredWeekly = chooseForPlayer(
				server,
				player,
				QuestCategory.WEEKLY,
				schedule.weeklyCode,
				schedule.weeklyNonce,
				Math.max(0, schedule.weeklyCount),
				blockedSignatures
		);
		// Adding the weekly picks before the daily draw keeps a daily quest from sharing a
		// signature with this period's weekly picks.
		QuestDuplicateSignatures.addSignatures(blockedSignatures, desiredWeekly);
		Set<ResourceLocation> desiredDaily = chooseForPlayer(
				server,
				player,
				QuestCategory.DAILY,
				schedule.dailyCode,
				schedule.dailyNonce,
				Math.max(0, schedule.dailyCount),
				blockedSignatures
		);

		applySetForCategory(player, QuestCategory.DAILY, desiredDaily, freshReroll);
		applySetForCategory(player, QuestCategory.WEEKLY, desiredWeekly, freshReroll);

		// Stored so later comparisons against the schedule can tell whether a category needs
		// rebuilding.
		store.setLastApplied(schedule.dailyCode, schedule.weeklyCode, schedule.dailyNonce, schedule.weeklyNonce);
	}

	public static void rerollPlayerQuestsDaily(MinecraftServer server, ServerPlayer player) {
		rerollPlayerQuests(server, player, true, false);
	}

	public static void rerollPlayerQuestsWeekly(MinecraftServer server, ServerPlayer player) {
		rerollPlayerQuests(server, player, false, true);
	}

	public static void rerollPlayerQuestsBoth(MinecraftServer server, ServerPlayer player) {
		rerollPlayerQuests(server, player, true, true);
	}

	/**
	 * Gets new picks for the chosen categories by bumping their reroll salt, which changes the
	 * seed built in chooseForPlayer.
	 */
	public static void rerollPlayerQuests(MinecraftServer server, ServerPlayer player, boolean rerollDaily, boolean rerollWeekly) {
		if (!rerollDaily && !rerollWeekly) {
			return;
		}

		// When the player cannot be reconciled now, only the salts are bumped. The stored nonce of
		// each rerolled category is set to -1 so the record differs from any schedule whose nonce
		// is not -1, and a refresh is queued.
		if (!STExtrasNetwork.canReconcile(player)) {
			STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
			if (rerollDaily) {
				store.setDailyRerollSalt(store.getDailyRerollSalt() + 1);
			}
			if (rerollWeekly) {
				store.setWeeklyRerollSalt(store.getWeeklyRerollSalt() + 1);
			}
			store.setLastApplied(
					store.getLastDailyApplied(),
					store.getLastWeeklyApplied(),
					rerollDaily ? -1 : store.getLastDailyNonce(),
					rerollWeekly ? -1 : store.getLastWeeklyNonce()
			);
			STExtrasNetwork.queueQuestRefresh(player);
			return;
		}

		// Updates any stale category from the network snapshot first, without forcing, before the
		// reroll below.
		if (STExtrasNetwork.enabled()) {
			applyNetworkCurrent(server, player, false);
		}

		QuestSchedule schedule = QuestScheduleSavedData.get(server).schedule();
		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
		// REPEATABLE and the rerolled categories form the excluded set, so the new picks are
		// checked against signatures from the remaining categories.
		Set<String> blockedSignatures = collectBlockedSignatures(store, rerollDaily, rerollWeekly);

		Set<ResourceLocation> desiredWeekly = Set.of();
		if (rerollDaily) {
			// Salts must be bumped before chooseForPlayer runs, because it reads them from storage
			// to build its seed.
			store.setDailyRerollSalt(store.getDailyRerollSalt() + 1);
		}
		if (rerollWeekly) {
			store.setWeeklyRerollSalt(store.getWeeklyRerollSalt() + 1);
			desiredWeekly = chooseForPlayer(
					server,
					player,
					QuestCategory.WEEKLY,
					schedule.weeklyCode,
					schedule.weeklyNonce,
					Math.max(0, schedule.weeklyCount),
					blockedSignatures
			);
			QuestDuplicateSignatures.addSignatures(blockedSignatures, desiredWeekly);
			// Passing true clears the category, so a reroll also resets progress on IDs that get
			// picked again.
			applySetForCategory(player, QuestCategory.WEEKLY, desiredWeekly, true);
		}

		if (rerollDaily) {
			Set<ResourceLocation> desiredDaily = chooseForPlayer(
					server,
					player,
					QuestCategory.DAILY,
					schedule.dailyCode,
					schedule.dailyNonce,
					Math.max(0, schedule.dailyCount),
					blockedSignatures
			);
			applySetForCategory(player, QuestCategory.DAILY, desiredDaily, true);
		}

		store.setLastApplied(schedule.dailyCode, schedule.weeklyCode, schedule.dailyNonce, schedule.weeklyNonce);
		// Pushes the updated quest state to the client only if storage changed, then clears the
		// flag.
		if (store.isDirty()) {
			STExtrasQuestSync.sendTo(player, store.toNet());
			store.clearDirty();
		}
	}

	/**
	 * Fresh mode clears the category and adds each desired ID at zero progress. Otherwise it
	 * reconciles: desired IDs already completed are dropped, active IDs no longer desired are
	 * removed with progress reset, and missing ones are added at zero. Example: active {A,B},
	 * completed {C}, desired {B,C,D} gives active {B,D}, with B's progress unchanged.
	 */
	private static void applySetForCategory(
			ServerPlayer player,
			QuestCategory category,
			Set<ResourceLocation> desired,
			boolean freshReroll
	) {
		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
		if (freshReroll) {
			store.clearCategory(category);
			for (ResourceLocation id : desired) {
				store.addActive(id);
				store.setProgress(id, 0);
			}
			return;
		}
		Set<ResourceLocation> completed = new HashSet<>(store.completed(category));
		Set<ResourceLocation> desiredFiltered = new LinkedHashSet<>();
		for (ResourceLocation id : desired) {
			if (!completed.contains(id)) {
				desiredFiltered.add(id);
			}
		}

		// Iterates a copy, so the removals below don't change the list being walked.
		List<ResourceLocation> current = new ArrayList<>(store.active(category));
		for (ResourceLocation id : current) {
			if (!desiredFiltered.contains(id)) {
				store.removeActive(id);
				store.setProgress(id, 0);
			}
		}

		for (ResourceLocation id : desiredFiltered) {
			if (!store.active(category).contains(id)) {
				store.addActive(id);
				store.setProgress(id, 0);
			}
		}
	}

	/**
	 * Rebuilds, always in fresh mode, only the categories whose stored code and nonce no longer
	 * match the network snapshot, or both when force is true. Counts are passed unclamped;
	 * chooseForPlayer returns nothing for zero or less.
	 */
	private static void applyNetworkCurrent(MinecraftServer server, ServerPlayer player, boolean force) {
		ScheduleSnapshot schedule = STExtrasNetwork.currentSchedule();
		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
		boolean daily = force || !schedule.dailyMatches(store.getLastDailyApplied(), store.getLastDailyNonce());
		boolean weekly = force || !schedule.weeklyMatches(store.getLastWeeklyApplied(), store.getLastWeeklyNonce());
		if (!daily && !weekly) {
			return;
		}

		Set<String> blocked = collectBlockedSignatures(store, daily, weekly);
		if (weekly) {
			Set<ResourceLocation> desired = chooseForPlayer(
					server,
					player,
					QuestCategory.WEEKLY,
					schedule.weeklyCode(),
					schedule.weeklyNonce(),
					schedule.weeklyCount(),
					blocked
			);
			applySetForCategory(player, QuestCategory.WEEKLY, desired, true);
			// Runs before the daily draw so daily picks avoid the new weekly signatures.
			QuestDuplicateSignatures.addSignatures(blocked, desired);
		}
		if (daily) {
			Set<ResourceLocation> desired = chooseForPlayer(
					server,
					player,
					QuestCategory.DAILY,
					schedule.dailyCode(),
					schedule.dailyNonce(),
					schedule.dailyCount(),
					blocked
			);
			applySetForCategory(player, QuestCategory.DAILY, desired, true);
		}
		store.setLastApplied(schedule.dailyCode(), schedule.weeklyCode(), schedule.dailyNonce(), schedule.weeklyNonce());
	}

	/**
	 * Draws up to the count, after a possible soul bonus, of distinct quest IDs from the
	 * category's registry pool. Each step filters out quests with used signatures when duplicate
	 * skipping is on, rolls a rarity among those present, picks uniformly within it, and removes
	 * the pick from the pool. It stops early if the pool or the filtered list runs out.
	 */
	private static Set<ResourceLocation> chooseForPlayer(
			MinecraftServer server,
			ServerPlayer player,
			QuestCategory category,
			long code,
			int nonce,
			int baseCount,
			Set<String> blockedSignatures
	) {
		if (baseCount <= 0) {
			return Set.of();
		}
		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
		int rerollSalt = category == QuestCategory.DAILY ? store.getDailyRerollSalt() : store.getWeeklyRerollSalt();
		// Multiplication binds before ^, so the nonce and salt are scaled before mixing. Changing
		// any input gives a different but repeatable sequence.
		long seed = seedFor(server, code ^ nonce * 2654435769L)
				^ player.getUUID().getMostSignificantBits()
				^ player.getUUID().getLeastSignificantBits()
				^ (rerollSalt * 2654435769L);
		RandomSource random = RandomSource.create(seed);

		int soulIndexRaw = STExtarsStorage.Player.getSoulGradeLevel(player);
		int soulIndex = clamp(soulIndexRaw, 0, BONUS_QUEST_PERCENT.length - 1);

		int count = applySoulBonusToCount(baseCount, soulIndex, random);
		if (count <= 0) {
			return Set.of();
		}

		List<QuestDefinition> pool = new ArrayList<>(QuestRegistry.INSTANCE.byCategory(category));
		if (STExtrasNetwork.enabled()) {
			// Sorting by ID string makes the draw depend on the seed rather than on the registry's
			// iteration order.
			pool.sort(Comparator.comparing(q -> q.id.toString()));
		}
		if (pool.isEmpty()) {
			return Set.of();
		}

		Set<ResourceLocation> out = new LinkedHashSet<>();
		// The caller's blocked set is copied, so picks recorded here do not change it.
		Set<String> usedSignatures = QuestDuplicateSignatures.shouldSkipDupes() ? new LinkedHashSet<>(blockedSignatures) : Set.of();
		for (int i = 0; i < count && !pool.isEmpty(); i++) {
			List<QuestDefinition> available = QuestDuplicateSignatures.shouldSkipDupes()
					? pool.stream()
							.filter(quest -> !QuestDuplicateSignatures.isBlocked(quest, usedSignatures))
							.toList()
					: pool;
			if (available.isEmpty()) {
				break;
			}
			// rollRarityFor only returns rarities present in available.
			QuestRarity targetRarity = rollRarityFor(random, category, soulIndex, available);
			List<QuestDefinition> bucket = available.stream()
					.filter(quest -> quest.rarity == targetRarity)
					.toList();
			if (bucket.isEmpty()) {
				bucket = available;
			}
			QuestDefinition quest = bucket.get(random.nextInt(bucket.size()));
			out.add(quest.id);
			pool.remove(quest);
			QuestDuplicateSignatures.addSignature(usedSignatures, quest);
		}
		return out;
	}

	/**
	 * Builds the excluded-category set for collectActiveSignatures: REPEATABLE always, plus each
	 * category being rebuilt. With both flags false it holds only REPEATABLE.
	 */
	private static Set<String> collectBlockedSignatures(STExtrasQuestStorage store, boolean rerollDaily, boolean rerollWeekly) {
		EnumSet<QuestCategory> excluded = EnumSet.of(QuestCategory.REPEATABLE);
		if (rerollDaily) {
			excluded.add(QuestCategory.DAILY);
		}
		if (rerollWeekly) {
			excluded.add(QuestCategory.WEEKLY);
		}
		return QuestDuplicateSignatures.collectActiveSignatures(store, excluded.toArray(QuestCategory[]::new));
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Adds one quest with the grade's percent chance. Grade 0 has 0% and returns before any roll,
	 * so no random value is consumed and the later draws start from an earlier point in the
	 * sequence than at higher grades.
	 */
	private static int applySoulBonusToCount(int baseCount, int soulIndex, RandomSource random) {
		if (baseCount <= 0) {
			return 0;
		}
		int clampedIndex = clamp(soulIndex, 0, BONUS_QUEST_PERCENT.length - 1);
		int percent = BONUS_QUEST_PERCENT[clampedIndex];
		if (percent <= 0) {
			return baseCount;
		}
		return random.nextInt(100) < percent ? baseCount + 1 : baseCount;
	}

	/**
	 * soulIndex must already lie within 0..6, the table row range. Example: at daily grade 0 with
	 * no MASTER quests available, the kept weights are 30, 30, 25, 10, total 95. A roll of 62
	 * passes NOVICE (62-30=32) and ADEPT (32-30=2), then lands in INTERMEDIATE since 2<25.
	 */
	private static QuestRarity rollRarityFor(RandomSource random, QuestCategory category, int soulIndex, List<QuestDefinition> pool) {
		int[] weightsRaw = category == QuestCategory.DAILY
				? DAILY_RARITY_WEIGHTS[soulIndex]
				: WEEKLY_RARITY_WEIGHTS[soulIndex];
		List<QuestRarity> rarities = new ArrayList<>();
		List<Integer> weights = new ArrayList<>();
		for (int i = 0; i < RARITIES_ORDER.length; i++) {
			QuestRarity rarity = RARITIES_ORDER[i];
			int weight = weightsRaw[i];
			if (weight <= 0) {
				continue;
			}
			boolean anyInPool = pool.stream().anyMatch(quest -> quest.rarity == rarity);
			if (anyInPool) {
				rarities.add(rarity);
				weights.add(weight);
			}
		}
		// When no listed rarity with a positive weight is present, a rarity found in the pool is
		// picked uniformly, so the result still matches some quest.
		if (rarities.isEmpty()) {
			List<QuestRarity> distinct = pool.stream()
					.map(quest -> quest.rarity)
					.distinct()
					.toList();
			return distinct.get(random.nextInt(distinct.size()));
		}
		int total = 0;
		for (int weight : weights) {
			total += weight;
		}
		int roll = random.nextInt(total);
		for (int i = 0; i < rarities.size(); i++) {
			int weight = weights.get(i);
			if (roll < weight) {
				return rarities.get(i);
			}
			roll -= weight;
		}
		return rarities.get(rarities.size() - 1);
	}

	/**
	 * Combines the server-wide selection seed with the salt scaled by a fixed 64-bit multiplier;
	 * the same server seed and salt always give the same result.
	 */
	private static long seedFor(MinecraftServer server, long salt) {
		long selectionSeed = STExtrasNetwork.selectionSeed(server);
		return selectionSeed ^ (salt * 0x9E3779B97F4A7C15L);
	}

	private ScheduledQuestAssignmentService() {
	}
}

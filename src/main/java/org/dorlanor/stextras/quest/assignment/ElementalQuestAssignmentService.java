/*
 * Fills a player's quest storage with Elemental Soul quests based on the player's soul tiers. The
 * public entry points clear one element, the whole ELEMENTAL_SOULS category, or quests for
 * selected souls, optionally roll new quests, and finish with syncIfDirty, which sends storage to
 * the client only when it changed. Rolling looks up the tier's per-rarity counts in a fixed table
 * and draws that many quests of each rarity at random from a copy of the element's registry pool,
 * without repeats. Picked quests are added as active with zero progress.
 */
package org.dorlanor.stextras.quest.assignment;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.slf4j.Logger;

/**
 * Assigns Elemental Soul quests per soul tier, randomly drawing a fixed number
 * of quests of each rarity while optionally skipping duplicate signatures.
 */
public final class ElementalQuestAssignmentService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Built once at class load. NONE and SUPREME have no row.
     */
    private static final Map<ElementalSoulTier, EnumMap<QuestRarity, Integer>> DISTRIBUTIONS = createDistributions();

    public static void rollElementalQuests(ServerPlayer player, ElementalSoulType element) {
        if (player == null || element == null) return;
        // The cast requires the player object to implement ISTExtrasQuests, otherwise it throws
        // ClassCastException.
        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
        // Only this element's quests are cleared, so quests of other elements stay and can feed
        // the blocked signatures during rolling.
        store.clearElementalCategory(element);
        rollElementalQuests(player, store, element);
        syncIfDirty(player, store);
    }

    public static void rollElementalQuestsForCurrentSouls(ServerPlayer player) {
        if (player == null) return;
        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
        STExtrasElementalSoulStorage elementalStorage = STExtarsStorage.elementalSouls(player);

        // Clearing the whole category first means each soul is rolled from empty, though later
        // souls in the loop read a store that already holds quests added for earlier ones.
        store.clearCategory(QuestCategory.ELEMENTAL_SOULS);

        for (ElementalSoulEntry entry : elementalStorage.getElementalSouls()) {
            // Entries without a type are skipped, here and in the clear methods below.
            if (entry.getType() == null) continue;

            rollElementalQuests(player, store, entry.getType());
        }

        syncIfDirty(player, store);
    }

    public static void clearElementalQuestsForCurrentSouls(ServerPlayer player) {
        if (player == null) return;

        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
        STExtrasElementalSoulStorage elementalStorage = STExtarsStorage.elementalSouls(player);

        for (ElementalSoulEntry entry : elementalStorage.getElementalSouls()) {
            if (entry.getType() == null) continue;

            // This method only clears and never rerolls.
            store.clearElementalCategory(entry.getType());
        }

        syncIfDirty(player, store);
    }

    public static void clearElementalQuestsForSupremeSouls(ServerPlayer player) {
        if (player == null) return;

        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
        STExtrasElementalSoulStorage elementalStorage = STExtarsStorage.elementalSouls(player);

        for (ElementalSoulEntry entry : elementalStorage.getElementalSouls()) {
            if (entry.getType() == null) continue;
            // Only supreme-tier souls are cleared; rolling never assigns quests to that tier.
            if (entry.getTier() != ElementalSoulTier.SUPREME) continue;

            store.clearElementalCategory(entry.getType());
        }

        syncIfDirty(player, store);
    }

    private static void rollElementalQuests(
            ServerPlayer player,
            STExtrasQuestStorage store,
            ElementalSoulType element
    ) {
        ElementalSoulTier tier = STExtarsStorage.elementalSouls(player).getTier(element);

        // A null tier covers an element for which the player has no tier stored.
        if (tier == null || tier == ElementalSoulTier.NONE || tier == ElementalSoulTier.SUPREME) {
            return;
        }

        EnumMap<QuestRarity, Integer> distribution = DISTRIBUTIONS.get(tier);

        // Reached only for a tier outside LESSER..GRAND, since the table has no row for any other
        // tier.
        if (distribution == null || distribution.isEmpty()) {
            LOGGER.warn(
                    "[STExtras] No Elemental Soul quest distribution for tier {}",
                    tier
            );
            return;
        }

        // The copy keeps the removals made in assignRarity away from the registry's list.
        List<QuestDefinition> pool =
                new ArrayList<>(QuestRegistry.INSTANCE.elementalFor(element));

        if (pool.isEmpty()) {
            LOGGER.warn(
                    "[STExtras] No Elemental Soul quests available for {} {}",
                    element.id(),
                    tier.name().toLowerCase()
            );
            return;
        }

        RandomSource random = player.getRandom();
        Set<ResourceLocation> selected = new LinkedHashSet<>();
        Set<String> blockedSignatures = QuestDuplicateSignatures.collectActiveSignatures(
                store,
                QuestCategory.ELEMENTAL_SOULS
        );
        // With duplicate skipping on, a mutable copy seeded with the active signatures grows as
        // quests are picked. With it off, an empty set is passed instead.
        Set<String> usedSignatures = QuestDuplicateSignatures.shouldSkipDupes()
                ? new LinkedHashSet<>(blockedSignatures)
                : Set.of();

        // EnumMap iterates in enum declaration order, so lower rarities are drawn first and shrink
        // the shared pool before higher ones.
        for (Map.Entry<QuestRarity, Integer> entry : distribution.entrySet()) {
            QuestRarity rarity = entry.getKey();
            // Clamps a negative count to zero, which makes assignRarity return 0 immediately.
            int requested = Math.max(0, entry.getValue());

            int assigned = assignRarity(
                    pool,
                    selected,
                    usedSignatures,
                    rarity,
                    requested,
                    random
            );

            // A shortfall is only logged; whatever was drawn is still assigned.
            if (assigned < requested) {
                LOGGER.warn(
                        "[STExtras] Elemental Soul quest pool short for {} {} {} quests: requested {}, assigned {}.",
                        element.id(),
                        tier.name().toLowerCase(),
                        rarity.name().toLowerCase(),
                        requested,
                        assigned
                );
            }
        }

        // Nothing is written to the store until every rarity has been drawn, and the LinkedHashSet
        // keeps pick order.
        for (ResourceLocation id : selected) {
            store.addActive(id);
            store.setProgress(id, 0);
        }
    }

    private static int assignRarity(
            List<QuestDefinition> pool,
            Set<ResourceLocation> selected,
            Set<String> usedSignatures,
            QuestRarity rarity,
            int requested,
            RandomSource random
    ) {
        int assigned = 0;

        for (int i = 0; i < requested; i++) {
            // The list is rebuilt on every pick because selected and usedSignatures change after
            // each one. For example, 3 requested expert quests from a pool of 40 means three scans
            // of the shrinking pool.
            List<QuestDefinition> eligible = pool.stream()
                    .filter(q -> q.rarity == rarity)
                    .filter(q -> !selected.contains(q.id))
                    .filter(q -> !QuestDuplicateSignatures.isBlocked(q, usedSignatures))
                    .toList();

            // Stops early once nothing matches and returns the partial count.
            if (eligible.isEmpty()) break;

            QuestDefinition quest = eligible.get(random.nextInt(eligible.size()));

            selected.add(quest.id);
            // Removing the pick also shortens later scans, both in this rarity and in the rarities
            // that follow.
            pool.remove(quest);
            QuestDuplicateSignatures.addSignature(usedSignatures, quest);
            assigned++;
        }

        return assigned;
    }

    private static Map<ElementalSoulTier, EnumMap<QuestRarity, Integer>> createDistributions() {
        EnumMap<ElementalSoulTier, EnumMap<QuestRarity, Integer>> distributions =
                new EnumMap<>(ElementalSoulTier.class);

        // As an example, GREATER yields 1 adept, 2 intermediate and 3 expert quests, for 6 in
        // total; LESSER yields 3.
        distributions.put(ElementalSoulTier.LESSER, distribution(2, 1, 0, 0, 0));
        distributions.put(ElementalSoulTier.MEDIUM, distribution(2, 1, 1, 0, 0));
        distributions.put(ElementalSoulTier.HIGH, distribution(0, 2, 2, 0, 0));
        distributions.put(ElementalSoulTier.GREATER, distribution(0, 1, 2, 3, 0));
        distributions.put(ElementalSoulTier.GRAND, distribution(0, 0, 2, 4, 1));

        return distributions;
    }

    private static EnumMap<QuestRarity, Integer> distribution(
            int novice,
            int adept,
            int intermediate,
            int expert,
            int master
    ) {
        EnumMap<QuestRarity, Integer> distribution =
                new EnumMap<>(QuestRarity.class);

        // Zero counts are left out of the map, so those rarities are never iterated or reported as
        // short.
        putIfPositive(distribution, QuestRarity.NOVICE, novice);
        putIfPositive(distribution, QuestRarity.ADEPT, adept);
        putIfPositive(distribution, QuestRarity.INTERMEDIATE, intermediate);
        putIfPositive(distribution, QuestRarity.EXPERT, expert);
        putIfPositive(distribution, QuestRarity.MASTER, master);

        return distribution;
    }

    private static void putIfPositive(
            EnumMap<QuestRarity, Integer> distribution,
            QuestRarity rarity,
            int count
    ) {
        if (count > 0) {
            distribution.put(rarity, count);
        }
    }

    private static void syncIfDirty(ServerPlayer player, STExtrasQuestStorage store) {
        // The dirty flag is cleared after sending, so a repeated call without changes sends
        // nothing.
        if (store.isDirty()) {
            STExtrasQuestSync.sendTo(player, store.toNet());
            store.clearDirty();
        }
    }

    private ElementalQuestAssignmentService() {
    }
}

/*
 * Builds a text signature for each quest from its objective creator and its targets, so that two
 * quests with the same shape count as duplicates. When the config flag skipDupe is off, every
 * method does nothing: collecting returns an empty set, checks return false, and adds are skipped.
 * Callers gather the signatures of active quests, test candidates with isBlocked, and add the
 * signature of each quest they pick so that later picks in the same pass are blocked too.
 */
package org.dorlanor.stextras.quest.assignment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

final class QuestDuplicateSignatures {
    private QuestDuplicateSignatures() {}

    static boolean shouldSkipDupes() {
        return PrestigeUtils.CONFIG_PRESTIGE.skipDupe;
    }

    static Set<String> collectActiveSignatures(STExtrasQuestStorage storage, QuestCategory... excludedCategories) {
        Set<String> signatures = new HashSet<>();
        // Returns a new, empty, mutable set when the feature is off or the storage is null, so
        // callers can still add to it.
        if (!shouldSkipDupes() || storage == null) return signatures;

        // Repeatable and race-prestige quests are always ignored, and signatureOf returns null for
        // them anyway. Any extra categories passed in are skipped as well.
        EnumSet<QuestCategory> ignored = EnumSet.of(QuestCategory.REPEATABLE, QuestCategory.RACE_PRESTIGE);
        if (excludedCategories != null) {
            Collections.addAll(ignored, excludedCategories);
        }

        for (QuestCategory category : QuestCategory.values()) {
            if (ignored.contains(category)) continue;
            for (ResourceLocation id : storage.active(category)) {
                // byId may return null for an unknown id; signatureOf then returns null and
                // nothing is added.
                addSignature(signatures, QuestRegistry.INSTANCE.byId(id));
            }
        }
        return signatures;
    }

    static boolean isBlocked(QuestDefinition quest, Set<String> blockedSignatures) {
        // A null or empty blocked set lets every quest through. A quest with no signature is never
        // blocked.
        if (!shouldSkipDupes() || blockedSignatures == null || blockedSignatures.isEmpty()) return false;
        String signature = signatureOf(quest);
        return signature != null && blockedSignatures.contains(signature);
    }

    static void addSignature(Set<String> blockedSignatures, QuestDefinition quest) {
        if (!shouldSkipDupes() || blockedSignatures == null) return;
        String signature = signatureOf(quest);
        if (signature != null) blockedSignatures.add(signature);
    }

    static void addSignatures(Set<String> blockedSignatures, Iterable<ResourceLocation> ids) {
        if (!shouldSkipDupes() || blockedSignatures == null || ids == null) return;
        for (ResourceLocation id : ids) {
            addSignature(blockedSignatures, QuestRegistry.INSTANCE.byId(id));
        }
    }

    /**
     * Returns null for a null quest, for repeatable or race-prestige quests, for a quest with no
     * creator, and for a quest with no target parts. Lists are sorted so that order does not
     * matter. For example, a KILL quest with types zombie and skeleton gives
     * "KILL|types:minecraft:skeleton,minecraft:zombie", the same as with the types the other way
     * round.
     */
    static String signatureOf(QuestDefinition quest) {
        if (quest == null) return null;
        if (quest.category == QuestCategory.REPEATABLE || quest.category == QuestCategory.RACE_PRESTIGE) return null;
        if (quest.creator == null) return null;

        List<String> parts = new ArrayList<>();

        if (quest.types != null && !quest.types.isEmpty()) {
            List<String> types = quest.types.stream()
                    .filter(Objects::nonNull)
                    .map(ResourceLocation::toString)
                    .sorted()
                    .toList();
            if (!types.isEmpty()) parts.add("types:" + String.join(",", types));
        }

        addResourcePart(parts, "enchant_items", quest.enchantItems);
        addResourcePart(parts, "enchantments", quest.enchantments);
        // The level range is added when either bound is 0 or more. For example, min 2 and max -1
        // gives "enchant_level:2--1", while -1 and -1 add nothing.
        if (quest.minEnchantLevel >= 0 || quest.maxEnchantLevel >= 0) {
            parts.add("enchant_level:" + quest.minEnchantLevel + "-" + quest.maxEnchantLevel);
        }

        if (quest.mobCategory != null) {
            parts.add("mob:" + quest.mobCategory.getName());
        }

        if (quest.tags != null && !quest.tags.isEmpty()) {
            List<String> tags = quest.tags.stream()
                    .filter(tag -> tag != null && !tag.isBlank())
                    .sorted()
                    .toList();
            if (!tags.isEmpty()) parts.add("tags:" + String.join(",", tags));
        }

        if (quest.elementType != null) {
            parts.add("element:" + quest.elementType.id());
        }

        // A quest that has a creator but no targets gets no signature, so it can never count as a
        // duplicate.
        if (parts.isEmpty()) return null;
        return quest.creator.name() + "|" + String.join("|", parts);
    }

    /**
     * Null entries are dropped, and a list made only of nulls adds no part.
     */
    private static void addResourcePart(List<String> parts, String key, List<ResourceLocation> values) {
        if (values == null || values.isEmpty()) return;
        List<String> resources = values.stream()
                .filter(Objects::nonNull)
                .map(ResourceLocation::toString)
                .sorted()
                .toList();
        if (!resources.isEmpty()) parts.add(key + ":" + String.join(",", resources));
    }
}

package org.dorlanor.stextras.quest.codec;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestRewardItem;
import org.dorlanor.stextras.quest.definition.QuestRewardSet;
import org.slf4j.Logger;

/**
 * Rejects definitions the registry and the quest services cannot use. Each rejection is logged
 * with its reason, and the registry then skips the quest.
 */
public final class QuestDefinitionValidator {

    private static final Logger LOGGER = LogUtils.getLogger();

    private QuestDefinitionValidator() {}

    public static boolean validate(QuestDefinition quest) {
        if (quest == null) return false;
        // id, category and rarity key and sort the registry buckets.
        if (quest.id == null) return reject(null, "missing id");
        if (quest.category == null) return reject(quest.id, "missing category");
        if (quest.rarity == null) return reject(quest.id, "missing rarity");
        if (quest.creator == null) return reject(quest.id, "missing creator (objective type)");
        if (!quest.noAmountRequired() && quest.amount <= 0) return reject(quest.id, "amount must be above 0");
        // Race quests are grouped by race, and elemental quests are picked by element.
        if (quest.category == QuestCategory.RACE_PRESTIGE && quest.race == null) return reject(quest.id, "race prestige quest without race");
        if (quest.category == QuestCategory.ELEMENTAL_SOULS && quest.elementType == null) return reject(quest.id, "elemental quest without element_type");
        if (!rewardsValid(quest.rewards) || !rewardsValid(quest.subordinateRewards)) return reject(quest.id, "reward without id");
        return true;
    }

    private static boolean rewardsValid(QuestRewardSet rewards) {
        if (rewards == null) return true;
        if (rewards.items != null) {
            for (QuestRewardItem item : rewards.items) {
                if (item == null || item.id == null) return false;
            }
        }
        return rewards.skills == null || rewards.skills.stream().allMatch(skill -> skill != null && skill.id != null);
    }

    private static boolean reject(ResourceLocation id, String reason) {
        LOGGER.warn("[STExtras] Skipped quest {}: {}", id, reason);
        return false;
    }
}

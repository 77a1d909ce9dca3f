package org.dorlanor.stextras.quest.assignment;

import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * Assigns the REQUIRED quests of a prestige level. They gate the next prestige: it is refused
 * while any of them is still active.
 */
public final class RequiredQuestSelector {

    private RequiredQuestSelector() {}

    /**
     * Replaces the player's required quests with those whose prestige equals resetCounter, each
     * starting at 0. A level without required quests leaves the category empty. The change
     * reaches the client with the next dirty-storage sync.
     */
    public static void applyRequiredOnCharacterReset(ServerPlayer player, int resetCounter) {
        STExtrasQuestStorage storage = ((ISTExtrasQuests) player).stextras$getQuests();
        storage.clearCategory(QuestCategory.REQUIRED);
        for (QuestDefinition quest : QuestRegistry.INSTANCE.requiredForPrestige(resetCounter)) {
            storage.addActive(quest.id);
            storage.setProgress(quest.id, 0);
        }
    }
}

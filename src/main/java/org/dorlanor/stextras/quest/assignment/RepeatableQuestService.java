package org.dorlanor.stextras.quest.assignment;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * Keeps the player's REPEATABLE quests equal to the ones they are eligible for.
 */
public final class RepeatableQuestService {

    private RepeatableQuestService() {}

    /**
     * A quest is eligible when its prestige is at most the player's reset counter and the
     * player's Soul Grade level lies within its stage bounds. Eligible quests that are not active
     * are added; storage leaves out those still on cooldown and restarts completed ones whose
     * cooldown ran out. Active quests that are no longer eligible are dropped with their progress.
     */
    public static void ensureRepeatablesApplied(ServerPlayer player) {
        STExtrasQuestStorage storage = ((ISTExtrasQuests) player).stextras$getQuests();
        int prestige = TensuraStorages.getPlayerDataFrom(player).getResetCounter();
        int stage = STExtarsStorage.Player.getSoulGradeLevel(player);

        Set<ResourceLocation> eligible = new HashSet<>();
        for (QuestDefinition quest : QuestRegistry.INSTANCE.byCategory(QuestCategory.REPEATABLE)) {
            if (quest.prestige > prestige) continue;
            if (quest.hasStageConstraint() && !inStage(quest, stage)) continue;
            eligible.add(quest.id);
            if (!storage.active(QuestCategory.REPEATABLE).contains(quest.id)) {
                storage.addActive(quest.id);
            }
        }

        // Copied because removeActive changes the live set.
        for (ResourceLocation id : new ArrayList<>(storage.active(QuestCategory.REPEATABLE))) {
            if (!eligible.contains(id)) storage.removeActive(id);
        }
    }

    /** A negative bound leaves that side open. */
    private static boolean inStage(QuestDefinition quest, int stage) {
        return (quest.minStage < 0 || stage >= quest.minStage)
                && (quest.maxStage < 0 || stage <= quest.maxStage);
    }
}

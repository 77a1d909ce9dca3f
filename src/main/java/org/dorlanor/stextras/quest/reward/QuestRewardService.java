/*
 * Hands out quest rewards on the server. Players get items, skills, elemental mastery, experience,
 * reincarnation essence and console commands, and a single subordinate gets a separate skill and
 * command set. Both grant and grantSubordinate send skills through grantSkills, which builds one
 * skill instance per entry, asks the skill helper to teach it, and logs unknown or failed entries
 * rather than stopping. Each call applies its reward kinds in a fixed order and keeps no record of
 * what it gave, so calling grant twice for one quest gives everything twice.
 */
package org.dorlanor.stextras.quest.reward;

import com.mojang.logging.LogUtils;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.dorlanor.stextras.handler.ElementalSoulProgressionHandler;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestRewardItem;
import org.dorlanor.stextras.quest.definition.QuestRewardSet;
import org.dorlanor.stextras.quest.definition.QuestRewardSkill;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.slf4j.Logger;

public final class QuestRewardService {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Grant rewards defined directly on the quest (personal player rewards). */
    public static void grant(ServerPlayer player, QuestDefinition quest) {
        // Returns before any reward kind runs when the quest has no reward set or the set reports
        // itself empty, so the helpers below can assume quest.rewards is non-null.
        if (quest.rewards == null || quest.rewards.isEmpty()) return;
        if (quest.rewards.items != null) {
            for (QuestRewardItem ri : quest.rewards.items) {
                Item item = BuiltInRegistries.ITEM.get(ri.id);
                if (item == null) continue;
                // A count of zero or below still gives one item: count 0 gives a stack of 1, and
                // count 5 gives a stack of 5.
                ItemStack stack = new ItemStack(item, Math.max(1, ri.count));
                // The stack goes into the inventory, and vanilla drops whatever does not fit near
                // the player.
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
        // Skills and elemental mastery come before experience and essence, and commands run last,
        // after every other reward is in place.
        grantSkills(player, quest.rewards, quest);
        grantElementalMastery(player, quest);
        // A null or non-positive amount means no experience reward.
        if (quest.rewards.xp != null && quest.rewards.xp > 0) {
            player.giveExperiencePoints(quest.rewards.xp);
        }
        if (quest.rewards.re != null && quest.rewards.re > 0) {
            // The cast requires the player object to carry ISTExtrasPlayer. The stored total is
            // the current essence plus GetREBoosted's result, computed from the player's reset
            // counter, the base amount and the quest category; for example, 10 current plus a
            // boosted 15 stores 25.
            int current = ((ISTExtrasPlayer) player).getReincarnationEssence();
            ((ISTExtrasPlayer) player).setReincarnationEssence(
                    current + STExtarsStorage.Player.GetREBoosted(
                            TensuraStorages.getPlayerDataFrom(player).getResetCounter(),
                            quest.rewards.re,
                            quest.category));
        }
        // Reward commands run from the server's command source with output suppressed.
        if (quest.rewards.commands != null) {
            MinecraftServer server = player.server;
            // Each string goes to performPrefixedCommand, which accepts it with or without a
            // leading slash. Nothing here inserts the player's name into the text.
            for (String cmd : quest.rewards.commands) {
                server.getCommands().performPrefixedCommand(
                        server.createCommandSourceStack().withSuppressedOutput(), cmd);
            }
        }
    }

    /**
     * Elemental quests increase the mastery of the quest's soul element.
     */
    private static void grantElementalMastery(ServerPlayer player, QuestDefinition quest) {
        // Skips unless the quest is in the elemental souls category, names an element type, and
        // sets a positive mastery amount. A null amount counts as no reward.
        if (quest.category != QuestCategory.ELEMENTAL_SOULS || quest.elementType == null
                || quest.rewards.elementalMastery == null || quest.rewards.elementalMastery <= 0) {
            return;
        }
        ElementalSoulProgressionHandler.addMastery(
                player, quest.elementType, quest.rewards.elementalMastery);
    }

    /** Grant a quest's `subordinate_rewards` to one subordinate. */
    public static void grantSubordinate(ServerPlayer owner, LivingEntity subordinate,
                                        QuestDefinition quest) {
        // Subordinates get only skills and commands, never items, experience or essence.
        if (quest.subordinateRewards == null || quest.subordinateRewards.isEmpty()) return;
        grantSkills(subordinate, quest.subordinateRewards, quest);
        if (quest.subordinateRewards.commands != null) {
            MinecraftServer server = owner.server;
            for (String cmd : quest.subordinateRewards.commands) {
                // Commands run as the subordinate at owner permission level, so @s and relative
                // coordinates resolve to the subordinate. The owner only supplies the server.
                server.getCommands().performPrefixedCommand(
                        subordinate.createCommandSourceStack()
                                .withPermission(Commands.LEVEL_OWNERS).withSuppressedOutput(), cmd);
            }
        }
    }

    /**
     * Returns quietly when the set has no skills list, and skips entries with a null id.
     */
    private static void grantSkills(LivingEntity target, QuestRewardSet rewards,
                                    QuestDefinition quest) {
        if (rewards.skills == null) return;
        for (QuestRewardSkill reward : rewards.skills) {
            if (reward.id == null) continue;
            ManasSkill definition = SkillAPI.getSkillRegistry().get(reward.id);
            if (definition == null) {
                // An id missing from the skill registry is logged and skipped so that the
                // remaining skills are still granted.
                LOGGER.warn("[STExtras] Unknown Tensura skill reward '{}' in quest '{}'",
                        reward.id, quest.id);
                continue;
            }

            ManasSkillInstance instance = new TensuraSkillInstance(definition);
            // A negative mastery leaves the instance's default mastery untouched.
            if (reward.mastery >= 0) instance.setMastery(reward.mastery);
            // Stores the flag in the instance tag only when the reward asks for it; otherwise the
            // tag is left as created.
            if (reward.noMagiculeCost) instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);

            boolean learned = SkillHelper.learnSkill(
                    target, instance, reward.removeTime, Component.empty());
            SkillStorage storage = SkillAPI.getSkillsFrom(target);
            // A false result from learnSkill counts as failure only when the target also does not
            // hold the skill afterwards, so a target that already knows it gets no warning.
            if (!learned && (storage == null || storage.getSkill(reward.id).isEmpty())) {
                LOGGER.warn("[STExtras] Failed to grant Tensura skill reward '{}' to '{}' in quest '{}'",
                        reward.id, target.getName().getString(), quest.id);
                continue;
            }
            // Marks the storage changed after a successful or already-present skill.
            if (storage != null) storage.markDirty();
        }
    }

    /**
     * Static-only holder; it is never instantiated.
     */
    private QuestRewardService() {}
}

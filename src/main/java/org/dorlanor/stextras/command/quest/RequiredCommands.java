/*
 * Registers the required subcommand. list shows the REQUIRED quests registered for one prestige
 * number. apply runs the prestige quest assignment for a player and reports how many REQUIRED
 * quests are then active. Both branches build their text with CommandText, send it through
 * CommandSupport, and return a count as the command result. apply with no player argument targets
 * the command's own source, which must then be a player.
 */
package org.dorlanor.stextras.command.quest;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

/**
 * Builds the "required" subcommand tree for the REQUIRED quests that gate the next prestige. Both
 * subcommands need permission level 2.
 */
public final class RequiredCommands {

    /**
     * integer(0) sets a minimum of 0, so Brigadier rejects a negative prestige while parsing,
     * before list runs.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // The permission check sits on the root literal, so it covers both list and apply.
        return Commands.literal("required")
                .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("list")
                        .then(Commands.argument("prestige", IntegerArgumentType.integer(0))
                                .executes(ctx -> list(ctx, IntegerArgumentType.getInteger(ctx, "prestige")))))
                .then(Commands.literal("apply")
                        .executes(ctx -> apply(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> apply(ctx, EntityArgument.getPlayer(ctx, "player")))));
    }

    /**
     * The required quests defined for exactly this prestige. Returns how many there are.
     */
    private static int list(CommandContext<CommandSourceStack> ctx, int prestige) {
        // The lookup is by exact prestige, so a prestige with no quests gives an empty list.
        List<QuestDefinition> quests = QuestRegistry.INSTANCE.requiredForPrestige(prestige);
        List<Component> lines = new ArrayList<>();
        // The header lines are added even when the list is empty, so prestige 7 with no quests
        // still shows "prestige: 7" and "quest count: 0".
        lines.add(CommandText.keyValue("prestige", CommandText.number(prestige)));
        lines.add(CommandText.keyValue("quest count", CommandText.number(quests.size())));
        for (QuestDefinition quest : quests) {
            // The name goes through value(), so a null quest name reads "none" instead of failing.
            lines.add(CommandText.keyValue(quest.id.toString(), CommandText.value(quest.name)));
        }
        CommandSupport.panel(ctx, "required quests", lines);
        // The count doubles as the command result, so 0 means nothing is defined at that prestige.
        return quests.size();
    }

    /**
     * Applies the required quests of the player's current reset counter. Returns the number of
     * required quests active afterwards.
     */
    private static int apply(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // Assignment runs before counting, so the reported number includes any quests just
        // applied.
        PrestigeUtils.applyPrestigeQuests(target);
        // Only the REQUIRED category is counted; other active quests of the player do not change
        // this number.
        int active = STExtarsStorage.Quests.active(target, QuestCategory.REQUIRED).size();
        // The broadcast flag is true, so other operators are also told about the apply.
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.keyValue("applied required quests for", CommandText.player(target)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("active", CommandText.number(active))), true);
        return active;
    }

    private RequiredCommands() {
    }
}

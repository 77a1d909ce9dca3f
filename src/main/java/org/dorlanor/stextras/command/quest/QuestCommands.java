package org.dorlanor.stextras.command.quest;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * Builds the "quests" subcommand tree: a player's quest lists, scheduled quest rerolls and quest
 * cooldowns. Everything here needs permission level 2, and each subcommand acts on the command
 * source when no player argument is given. Storage changes reach the client with the player's
 * next tick sync.
 */
public final class QuestCommands {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("quests")
                .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("list")
                        .executes(ctx -> list(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> list(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("reroll")
                        .then(reroll("daily", true, false))
                        .then(reroll("weekly", false, true))
                        .then(reroll("both", true, true)))
                .then(Commands.literal("cooldowns")
                        .executes(ctx -> cooldowns(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> cooldowns(ctx, EntityArgument.getPlayer(ctx, "player")))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> reroll(String name, boolean daily, boolean weekly) {
        return Commands.literal(name)
                .executes(ctx -> reroll(ctx, CommandSupport.self(ctx), daily, weekly))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> reroll(ctx, EntityArgument.getPlayer(ctx, "player"), daily, weekly)));
    }

    /**
     * Active and completed ids across every category. Returns the number of active quests.
     */
    private static int list(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        STExtrasQuestStorage storage = quests(target);
        List<ResourceLocation> active = sorted(storage.activeAll());
        List<ResourceLocation> completed = sorted(storage.completedAll());

        CommandSupport.panel(ctx, "quests", List.of(
                CommandText.keyValue("player", CommandText.player(target)),
                CommandText.keyValue("active count", CommandText.number(active.size())),
                CommandText.keyValue("active", CommandText.value(active)),
                CommandText.keyValue("completed count", CommandText.number(completed.size())),
                CommandText.keyValue("completed", CommandText.value(completed))
        ));
        return active.size();
    }

    /**
     * A player who cannot be reconciled yet gets new reroll salts and a queued refresh instead of
     * new quests; the reroll service decides that itself.
     */
    private static int reroll(CommandContext<CommandSourceStack> ctx, ServerPlayer target, boolean daily, boolean weekly) {
        PlayerQuestAssignmentService.rerollPlayerQuests(ctx.getSource().getServer(), target, daily, weekly);
        String label = daily && weekly ? "daily and weekly" : daily ? "daily" : "weekly";
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.label("quests rerolled"))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.value(label))
                .append(Component.literal(" "))
                .append(CommandText.player(target)), true);
        return 1;
    }

    /**
     * One line per stored cooldown with its remaining time; expired entries read 0s. Returns the
     * number of entries.
     */
    private static int cooldowns(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        STExtrasQuestStorage storage = quests(target);
        Map<ResourceLocation, Long> snapshot = storage.getCooldownsSnapshot();

        List<Component> lines = new ArrayList<>();
        lines.add(CommandText.keyValue("player", CommandText.player(target)));
        if (snapshot.isEmpty()) {
            lines.add(CommandText.keyValue("cooldowns", CommandText.value("none")));
        }
        for (ResourceLocation id : sorted(snapshot.keySet())) {
            lines.add(CommandText.keyValue(id.toString(), CommandText.value(CommandSupport.formatDuration(storage.cooldownRemaining(id)))));
        }
        CommandSupport.panel(ctx, "quest cooldowns", lines);
        return snapshot.size();
    }

    private static STExtrasQuestStorage quests(ServerPlayer player) {
        return ((ISTExtrasQuests) player).stextras$getQuests();
    }

    /**
     * Sorted as strings, so the output order is stable.
     */
    private static List<ResourceLocation> sorted(Collection<ResourceLocation> ids) {
        List<ResourceLocation> out = new ArrayList<>(ids);
        out.sort((a, b) -> a.toString().compareTo(b.toString()));
        return out;
    }

    private QuestCommands() {
    }
}

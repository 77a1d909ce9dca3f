/*
 * build returns a node that a caller attaches under the mod's root command; each executor works on
 * one ServerPlayer. ensure and complete hand the work to PlayerQuestAssignmentService and then
 * read the current race id back for the report. completed and reopen read or change the quest
 * storage reached through the ISTExtrasQuests cast. sync pushes race data to the client through
 * STExtrasQuestSync. Changes report through CommandSupport.success and return 1, while no-ops use
 * CommandSupport.info and return 0.
 */
package org.dorlanor.stextras.command.quest;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * Builds the "race-prestige" subcommand tree for the per-race prestige quest tracks. Everything
 * here needs permission level 2, and each subcommand acts on the command source when no player
 * argument is given.
 */
public final class RacePrestigeCommands {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // In ensure, force is nested under player, so forcing on yourself means naming yourself as
        // the player; in reopen, race is required and the player is an optional step after it.
        return Commands.literal("race-prestige")
                .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("ensure")
                        .executes(ctx -> ensure(ctx, CommandSupport.self(ctx), false))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> ensure(ctx, EntityArgument.getPlayer(ctx, "player"), false))
                                .then(Commands.argument("force", BoolArgumentType.bool())
                                        .executes(ctx -> ensure(ctx, EntityArgument.getPlayer(ctx, "player"), BoolArgumentType.getBool(ctx, "force"))))))
                .then(Commands.literal("complete")
                        .executes(ctx -> complete(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> complete(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("completed")
                        .executes(ctx -> completed(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> completed(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("reopen")
                        .then(Commands.argument("race", ResourceLocationArgument.id())
                                .executes(ctx -> reopen(ctx, CommandSupport.self(ctx)))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> reopen(ctx, EntityArgument.getPlayer(ctx, "player"))))))
                .then(Commands.literal("sync")
                        .executes(ctx -> sync(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> sync(ctx, EntityArgument.getPlayer(ctx, "player")))));
    }

    /**
     * Brings the player's race quests in line with the current race. With force, the quests of a
     * max-evolution race are applied even when the config does not apply them at once.
     */
    private static int ensure(CommandContext<CommandSourceStack> ctx, ServerPlayer target, boolean force) {
        // Without force the one-argument overload is called instead of passing false to the
        // two-argument one.
        if (force) {
            PlayerQuestAssignmentService.ensureRacePrestigeForCurrentRace(target, true);
        } else {
            PlayerQuestAssignmentService.ensureRacePrestigeForCurrentRace(target);
        }
        // The race id is read after ensure has run, so the message shows the race the check was
        // made for.
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.keyValue("race prestige checked for", CommandText.player(target)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("current race", CommandText.value(STExtarsStorage.Quests.currentRaceId(target))))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("force", CommandText.bool(force))), true);
        return 1;
    }

    /**
     * Completes the current race's track when every quest of it is done. Returns 0, with an info
     * line, when it could not be completed.
     */
    private static int complete(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // The service both decides and performs completion; its boolean picks the message and the
        // return value.
        boolean done = PlayerQuestAssignmentService.tryCompleteRacePrestigeForCurrentRace(target);
        // One line serves both outcomes; only its leading key text differs.
        Component line = Component.empty()
                .append(CommandText.keyValue(done ? "race prestige completed for" : "race prestige not completable for", CommandText.player(target)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("race", CommandText.value(STExtarsStorage.Quests.currentRaceId(target))));
        // Success returns 1 and the failure case falls through to an info message that returns 0.
        if (done) {
            CommandSupport.success(ctx, line, true);
            return 1;
        }
        CommandSupport.info(ctx, line, false);
        return 0;
    }

    /**
     * Returns the number of completed races.
     */
    private static int completed(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // Copying first means sorting touches only this local list.
        List<ResourceLocation> races = new ArrayList<>(quests(target).getCompletedRaces());
        // Ordering by the full string compares namespaces first, so "minecraft:x" sorts before
        // "stextras:a" and the output order stays stable.
        races.sort((a, b) -> a.toString().compareTo(b.toString()));
        CommandSupport.panel(ctx, "completed race prestiges", List.of(
                CommandText.keyValue("player", CommandText.player(target)),
                CommandText.keyValue("count", CommandText.number(races.size())),
                CommandText.keyValue("races", CommandText.value(races))
        ));
        // The return value is the count, 0 when no races are completed.
        return races.size();
    }

    /**
     * Removes a completed race so its track can be attempted again.
     */
    private static int reopen(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // Any well-formed id is accepted; an id that is not in the completed set ends in the info
        // branch below.
        ResourceLocation race = ResourceLocationArgument.getId(ctx, "race");
        // A false result means the race was not recorded as completed, so storage is left
        // unchanged.
        if (!quests(target).removeCompletedRace(race)) {
            CommandSupport.info(ctx, Component.empty()
                    .append(CommandText.keyValue("race not completed", CommandText.value(race)))
                    .append(Component.literal(" "))
                    .append(CommandText.keyValue("target", CommandText.player(target))), false);
            return 0;
        }
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.keyValue("reopened race prestige", CommandText.value(race)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("target", CommandText.player(target))), true);
        return 1;
    }

    /**
     * Sends the race ids, race quest lists and soul grade levels to the player's client.
     */
    private static int sync(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // Sends the data right away instead of waiting for a later sync.
        STExtrasQuestSync.sendRaceDataOnly(target);
        CommandSupport.success(ctx, CommandText.keyValue("sent race prestige data to", CommandText.player(target)), false);
        return 1;
    }

    /**
     * The cast needs the ServerPlayer to implement ISTExtrasQuests; otherwise it throws
     * ClassCastException.
     */
    private static STExtrasQuestStorage quests(ServerPlayer player) {
        return ((ISTExtrasQuests) player).stextras$getQuests();
    }

    /**
     * Private constructor: the class only offers static builders and executors.
     */
    private RacePrestigeCommands() {
    }
}

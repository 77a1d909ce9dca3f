/*
 * Registers the /schedule command tree and implements each branch against the quest schedule.
 * Read-only branches report the saved schedule's codes, counts and nonces, the master flag and the
 * time left until the next daily or weekly reset. Changing branches (counts, master, roll) first
 * refuse to run when the proxy network is enabled, because the proxy then owns the schedule. Count
 * changes then require this server to be master, persist the new values, fire the schedule sync
 * event and reapply assignments to online players. The apply branches push the current schedule
 * onto one or all players that the network layer reports as ready to reconcile.
 */
package org.dorlanor.stextras.command.system;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.net.proxy.STExtrasNetwork;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleEvents;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.STExtarsStorage;

/**
 * Static holder for the command tree and its handlers; each handler returns the Brigadier result
 * value, 1 on success and 0 on a refused change, except the time and master-get queries, which
 * return a value.
 */
public final class ScheduleCommands {
    /**
     * Builds the literal subtree; the caller attaches it under a parent command. Each requires()
     * hides and blocks its node for sources below that level. Because apply all sits under apply,
     * it needs both the gamemaster level from its parent and the admin level on itself.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("schedule")
                .then(Commands.literal("info")
                        .executes(ScheduleCommands::handleInfo))
                .then(Commands.literal("time")
                        .then(Commands.literal("daily").executes(c -> handleTime(c, true)))
                        .then(Commands.literal("weekly").executes(c -> handleTime(c, false))))
                .then(Commands.literal("count")
                        .then(Commands.literal("get").executes(ScheduleCommands::handleCounts))
                        .then(Commands.literal("set")
                                .requires(s -> s.hasPermission(Commands.LEVEL_ADMINS))
                                .then(Commands.literal("daily")
                                        .then(Commands.argument("count", IntegerArgumentType.integer(0))
                                                .executes(c -> setCounts(c, IntegerArgumentType.getInteger(c, "count"), null))))
                                .then(Commands.literal("weekly")
                                        .then(Commands.argument("count", IntegerArgumentType.integer(0))
                                                .executes(c -> setCounts(c, null, IntegerArgumentType.getInteger(c, "count")))))
                                .then(Commands.literal("both")
                                        .then(Commands.argument("daily", IntegerArgumentType.integer(0))
                                                .then(Commands.argument("weekly", IntegerArgumentType.integer(0))
                                                        .executes(c -> setCounts(
                                                                c,
                                                                IntegerArgumentType.getInteger(c, "daily"),
                                                                IntegerArgumentType.getInteger(c, "weekly"))))))))
                .then(Commands.literal("master")
                        .then(Commands.literal("get").executes(ScheduleCommands::handleMasterGet))
                        .then(Commands.literal("set")
                                .requires(s -> s.hasPermission(Commands.LEVEL_ADMINS))
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ScheduleCommands::handleMasterSet))))
                .then(Commands.literal("roll")
                        .requires(s -> s.hasPermission(Commands.LEVEL_ADMINS))
                        .then(Commands.literal("daily").executes(c -> forceRoll(c, true, false)))
                        .then(Commands.literal("weekly").executes(c -> forceRoll(c, false, true)))
                        .then(Commands.literal("both").executes(c -> forceRoll(c, true, true))))
                .then(Commands.literal("apply")
                        .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("self")
                                .executes(c -> applySelf(c, false))
                                .then(Commands.argument("reset_progress", BoolArgumentType.bool())
                                        .executes(c -> applySelf(c, BoolArgumentType.getBool(c, "reset_progress")))))
                        .then(Commands.literal("all")
                                .requires(s -> s.hasPermission(Commands.LEVEL_ADMINS))
                                .executes(c -> applyAll(c, false))
                                .then(Commands.argument("reset_progress", BoolArgumentType.bool())
                                        .executes(c -> applyAll(c, BoolArgumentType.getBool(c, "reset_progress"))))));
    }

    /**
     * Gathers both countdowns and the persisted schedule fields into one panel; nothing is
     * modified.
     */
    private static int handleInfo(CommandContext<CommandSourceStack> ctx) {
        long daily = STExtarsStorage.Quests.secondsUntilNextDaily();
        long weekly = STExtarsStorage.Quests.secondsUntilNextWeekly();
        QuestSchedule schedule = QuestScheduleSavedData.get(ctx.getSource().getServer()).schedule();

        CommandSupport.panel(ctx, "schedule info", List.of(
                CommandText.keyValue("daily code", CommandText.value(schedule.dailyCode)),
                CommandText.keyValue("weekly code", CommandText.value(schedule.weeklyCode)),
                CommandText.keyValue("daily count", CommandText.number(schedule.dailyCount)),
                CommandText.keyValue("weekly count", CommandText.number(schedule.weeklyCount)),
                CommandText.keyValue("daily nonce", CommandText.number(schedule.dailyNonce)),
                CommandText.keyValue("weekly nonce", CommandText.number(schedule.weeklyNonce)),
                CommandText.keyValue("master", CommandText.bool(QuestScheduleService.isMaster())),
                CommandText.keyValue("next daily", CommandText.value(CommandSupport.formatDuration(daily))),
                CommandText.keyValue("next weekly", CommandText.value(CommandSupport.formatDuration(weekly)))
        ));
        return 1;
    }

    /**
     * Shows only the two counts, which count set can change.
     */
    private static int handleCounts(CommandContext<CommandSourceStack> ctx) {
        QuestSchedule schedule = QuestScheduleSavedData.get(ctx.getSource().getServer()).schedule();
        CommandSupport.panel(ctx, "schedule counts", List.of(
                CommandText.keyValue("daily", CommandText.number(schedule.dailyCount)),
                CommandText.keyValue("weekly", CommandText.number(schedule.weeklyCount))
        ));
        return 1;
    }

    /**
     * The daily flag picks both the countdown source and the label, so the two stay paired.
     */
    private static int handleTime(CommandContext<CommandSourceStack> ctx, boolean daily) {
        long seconds = daily ? STExtarsStorage.Quests.secondsUntilNextDaily() : STExtarsStorage.Quests.secondsUntilNextWeekly();
        String name = daily ? "daily" : "weekly";
        CommandSupport.info(ctx, Component.empty()
                .append(CommandText.label(name + " reset in"))
                .append(Component.literal(" "))
                .append(CommandText.value(CommandSupport.formatDuration(seconds))), false);
        // Clamps the long countdown so the command result fits an int; for example, 3000000000
        // seconds yields 2147483647, while 3600 is returned unchanged as 3600.
        return (int) Math.min(Integer.MAX_VALUE, seconds);
    }

    /**
     * Reports whether this server holds the schedule master role.
     */
    private static int handleMasterGet(CommandContext<CommandSourceStack> ctx) {
        CommandSupport.info(ctx, Component.empty()
                .append(CommandText.label("schedule master"))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.bool(QuestScheduleService.isMaster())), false);
        // Returns 1 or 0 so the master state can be read as a command result, not only from the
        // chat line.
        return QuestScheduleService.isMaster() ? 1 : 0;
    }

    /**
     * Toggles the master role locally; only allowed outside network mode.
     */
    private static int handleMasterSet(CommandContext<CommandSourceStack> ctx) {
        // In network mode the proxy owns the schedule, so the change is refused before the
        // argument is even read.
        if (STExtrasNetwork.enabled()) {
            CommandSupport.failure(ctx, "Velocity owns the schedule in network mode. Use /stextrasnetwork on the proxy.");
            return 0;
        }
        boolean value = BoolArgumentType.getBool(ctx, "value");
        QuestScheduleService.setMaster(value);
        // Turning master on brings the schedule up to date at once rather than waiting, while
        // turning it off skips this step.
        if (value) QuestScheduleService.ensureScheduleUpToDate(ctx.getSource().getServer());
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.label("schedule master set"))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.bool(value)), true);
        return 1;
    }

    /**
     * A null argument means leave that count unchanged; for example, count set daily 5 calls this
     * with (5, null), so only dailyCount becomes 5 and weeklyCount keeps its value. The both
     * branch passes two values.
     */
    private static int setCounts(CommandContext<CommandSourceStack> ctx, Integer dailyCount, Integer weeklyCount) {
        if (STExtrasNetwork.enabled()) {
            CommandSupport.failure(ctx, "Use /stextrasnetwork count daily/weekly <0..100> on the proxy.");
            return 0;
        }
        // Outside network mode only the master may edit counts, so a non-master server never
        // changes the values it reports.
        if (!QuestScheduleService.isMaster()) {
            CommandSupport.failure(ctx, Component.empty().append(CommandText.label("only the schedule master can change counts")));
            return 0;
        }

        MinecraftServer server = ctx.getSource().getServer();
        QuestSchedule schedule = QuestScheduleSavedData.get(server).schedule();
        // Counts stay non-negative: the integer argument already rejects values below zero, and
        // Math.max clamps again before the field is written.
        if (dailyCount != null) schedule.dailyCount = Math.max(0, dailyCount);
        if (weeklyCount != null) schedule.weeklyCount = Math.max(0, weeklyCount);
        // Marks the saved data dirty so the mutated schedule object is written out on the next
        // save; the field writes alone do not trigger that.
        QuestScheduleSavedData.get(server).setDirty();
        // The snapshot is taken after the fields change, so sync listeners receive the new counts.
        QuestScheduleEvents.SYNC.invoker().onSync(server, QuestScheduleService.getScheduleSnapshot(server), true);
        // Reapplies assignments to every online player with the reset flag true, so the new counts
        // take effect for everyone currently connected.
        server.getPlayerList().getPlayers().forEach(p -> PlayerQuestAssignmentService.applyCurrentToPlayer(server, p, true));

        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.label("schedule counts updated"))
                .append(Component.literal(" "))
                .append(Component.literal("(").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.label("daily")).append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.number(schedule.dailyCount))
                .append(Component.literal(", ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.label("weekly")).append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.number(schedule.weeklyCount))
                .append(Component.literal(")").withStyle(ChatFormatting.DARK_GRAY)), true);
        return 1;
    }

    /**
     * Forces a new roll for the chosen period or periods; only the three shown call sites reach
     * it, with flags (true,false), (false,true) or (true,true).
     */
    private static int forceRoll(CommandContext<CommandSourceStack> ctx, boolean daily, boolean weekly) {
        if (STExtrasNetwork.enabled()) {
            CommandSupport.failure(ctx, "Use /stextrasnetwork roll daily/weekly/both on the proxy.");
            return 0;
        }
        QuestScheduleService.forceRoll(ctx.getSource().getServer(), daily, weekly);
        // Derives the feedback text from the flags: both true gives "daily and weekly", daily
        // alone gives "daily", and any other case falls through to "weekly".
        String label = daily && weekly ? "daily and weekly" : daily ? "daily" : "weekly";
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.label("schedule roll forced"))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.value(label)), true);
        return 1;
    }

    /**
     * Applies the current schedule to the command's own player. Without the reset_progress
     * argument, reset defaults to false.
     */
    private static int applySelf(CommandContext<CommandSourceStack> ctx, boolean reset) {
        ServerPlayer player = CommandSupport.self(ctx);
        // The network layer's readiness check must pass first; otherwise the player is left
        // untouched and the command returns 0.
        if (!STExtrasNetwork.canReconcile(player)) {
            CommandSupport.failure(ctx, "The shared quest schedule is unavailable or this player's quests are being refreshed.");
            return 0;
        }
        PlayerQuestAssignmentService.applyCurrentToPlayer(ctx.getSource().getServer(), player, reset);
        CommandSupport.success(ctx, applyLine(player, reset), true);
        return 1;
    }

    /**
     * Applies the current schedule to online players that pass the readiness check and ignores the
     * rest.
     */
    private static int applyAll(CommandContext<CommandSourceStack> ctx, boolean reset) {
        MinecraftServer server = ctx.getSource().getServer();
        // Filters before applying, so players that cannot reconcile yet are skipped without an
        // error message.
        List<ServerPlayer> ready = server.getPlayerList().getPlayers().stream()
                .filter(STExtrasNetwork::canReconcile)
                .toList();
        // Each ready player gets the same reset flag; with no ready players, nothing is applied
        // but the command still reports success.
        ready.forEach(p -> PlayerQuestAssignmentService.applyCurrentToPlayer(server, p, reset));
        // The reported number is ready.size(), the players actually updated, which can be smaller
        // than the online count.
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.label("schedule applied to players"))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.number(ready.size()))
                .append(Component.literal(" "))
                .append(CommandText.tag("reset=" + reset, reset ? ChatFormatting.YELLOW : ChatFormatting.GRAY)), true);
        return 1;
    }

    /**
     * Builds the single-player feedback line, tagging the reset flag in yellow when true and gray
     * when false, matching the tag used by applyAll.
     */
    private static Component applyLine(ServerPlayer player, boolean reset) {
        return Component.empty()
                .append(CommandText.label("schedule applied"))
                .append(Component.literal(" "))
                .append(CommandText.player(player))
                .append(Component.literal(" "))
                .append(CommandText.tag("reset=" + reset, reset ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
    }

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ScheduleCommands() {}
}

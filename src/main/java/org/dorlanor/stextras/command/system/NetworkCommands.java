/*
 * Adds an admin-only "network" command with two branches: one reports the network status, and one
 * writes the current quest schedule to a JSON file under the config folder. The export refuses to
 * run while network mode is enabled. Otherwise it brings the schedule up to date, copies its daily
 * and weekly fields and the overworld seed into a snapshot with a fresh random id, and tells the
 * operator where to copy the file.
 */
package org.dorlanor.stextras.command.system;

import com.google.gson.GsonBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.net.proxy.STExtrasNetwork;
import org.dorlanor.stextras.net.proxy.protocol.ScheduleSnapshot;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;

public final class NetworkCommands {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // This needs admin permission, a higher level than the gamemaster level used for debug
        // commands.
        return Commands.literal("network")
            .requires(src -> src.hasPermission(Commands.LEVEL_ADMINS))
            .then(Commands.literal("status").executes(ctx -> {
                CommandSupport.success(ctx, STExtrasNetwork.status(), false);
                return 1;
            }))
            .then(Commands.literal("export").executes(ctx -> {
                // Exporting is only allowed in standalone mode, so the saved schedule written here
                // is the locally generated one.
                if (STExtrasNetwork.enabled()) {
                    CommandSupport.failure(ctx, "Export the original schedule in standalone mode before enabling network mode.");
                    return 0;
                }
                MinecraftServer server = ctx.getSource().getServer();
                // The schedule is refreshed before it is read, so the snapshot does not capture
                // stale daily or weekly codes.
                QuestScheduleService.ensureScheduleUpToDate(server);
                QuestSchedule schedule = QuestScheduleSavedData.get(server).schedule();
                // Each export gets a new random UUID, so two exports of the same schedule are
                // still told apart.
                ScheduleSnapshot exported = new ScheduleSnapshot(UUID.randomUUID(), 0L,
                    server.overworld().getSeed(), schedule.dailyCode, schedule.dailyCount, schedule.dailyNonce,
                    schedule.weeklyCode, schedule.weeklyCount, schedule.weeklyNonce);
                Path file = Platform.getConfigFolder().resolve("stextras/network-schedule-export.json");
                try {
                    // The stextras subfolder may not exist yet, so it is created first.
                    // writeString replaces any earlier export.
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(exported));
                    CommandSupport.success(ctx, "Schedule exported to " + file + ". Copy it to the stopped proxy's plugins/stextras-network/schedule.json before enabling network mode.", false);
                    return 1;
                } catch (IOException exception) {
                    CommandSupport.failure(ctx, "Could not export schedule: " + exception.getMessage());
                    return 0;
                }
            }));
    }

    private NetworkCommands() {}
}

/*
 * Keeps the global daily and weekly quest counts in step with the UTC calendar and spreads each
 * change. A server tick hook calls ensureScheduleUpToDate every 600 ticks; when the day or week
 * has moved and this server is master, it rolls new counts from the world seed, saves, fires the
 * sync event and re-checks every online player. applyRemoteSchedule and applyNetworkSchedule
 * overwrite the saved schedule from outside, and forceRoll rerolls on demand. The proxy network
 * state and the static MASTER flag together decide whether this server rolls its own counts or
 * only follows.
 */
package org.dorlanor.stextras.quest.schedule;

import dev.architectury.event.events.common.TickEvent;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import org.dorlanor.stextras.net.proxy.STExtrasNetwork;
import org.dorlanor.stextras.net.proxy.protocol.ScheduleSnapshot;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;

public final class QuestScheduleService {

    /**
     * Starts as master, so a standalone server rolls its own schedule until told otherwise.
     */
    private static volatile boolean MASTER = true;

    public static boolean isMaster() {
        // With the Proxy enabled, every backend is passive.
        return !STExtrasNetwork.enabled() && MASTER;
    }

    public static void setMaster(boolean master) {
        // While the proxy is enabled the flag cannot change, and isMaster stays false anyway.
        if (STExtrasNetwork.enabled()) return;
        MASTER = master;
    }

    private static final int CHECK_INTERVAL_TICKS = 600;

    private static int tickCounter = 0;

    public static void initServerHooks() {
        TickEvent.SERVER_POST.register(server -> {
            tickCounter++;
            // At 20 ticks per second this is about every 30 seconds, so a new UTC day is picked up
            // within roughly half a minute.
            if (tickCounter % CHECK_INTERVAL_TICKS == 0) {
                ensureScheduleUpToDate(server);
            }
        });
    }

    public static long currentDailyCodeUtc() {
        return LocalDate.now(ZoneOffset.UTC).toEpochDay();
    }

    public static long currentWeeklyCodeUtc() {
        // Weeks count from epoch day 0, a Thursday, so weeks roll over at Thursday 00:00 UTC. For
        // example, day 13 is week 1 and day 14 is week 2.
        return currentDailyCodeUtc() / 7L;
    }

    public static long secondsUntilNextDailyUtc() {
        long today = currentDailyCodeUtc();
        long next = LocalDate.ofEpochDay(today + 1).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return next - Instant.now().getEpochSecond();
    }

    public static long secondsUntilNextWeeklyUtc() {
        long today = currentDailyCodeUtc();
        // Gives the first day of the next week; today 15 gives (2 + 1) × 7 = 21.
        long nextWeekStartDay = ((today / 7) + 1) * 7;
        long next = LocalDate.ofEpochDay(nextWeekStartDay).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return next - Instant.now().getEpochSecond();
    }

    public static void ensureScheduleUpToDate(MinecraftServer server) {
        // With the proxy enabled, only applyNetworkSchedule changes the schedule.
        if (STExtrasNetwork.enabled()) return;
        QuestScheduleSavedData data = QuestScheduleSavedData.get(server);
        QuestSchedule schedule = data.schedule();
        boolean changed = false;

        long day  = currentDailyCodeUtc();
        // A non-master leaves an outdated code in place and waits for applyRemoteSchedule.
        if (schedule.dailyCode != day && isMaster()) {
            schedule.dailyCode  = day;
            schedule.dailyNonce = 0;
            // The seed comes from the world seed and the day, so the same world on the same day
            // always rolls the same count from 1 to 3. The nonce restarts at 0.
            schedule.dailyCount = rollBetween(server, day, 1, 3);
            changed = true;
        }

        long week = currentWeeklyCodeUtc();
        if (schedule.weeklyCode != week && isMaster()) {
            schedule.weeklyCode  = week;
            schedule.weeklyNonce = 0;
            // Multiplying the week by 13 keeps its salt apart from the daily salts; the count is 3
            // to 5.
            schedule.weeklyCount = rollBetween(server, week * 13L, 3, 5);
            changed = true;
        }

        if (changed) {
            data.setDirty();
            // Passes true here and in forceRoll, and false in the two apply methods.
            QuestScheduleEvents.SYNC.invoker()
                    .onSync(server, getScheduleSnapshot(server), true);
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(server, sp);
            }
        }
    }

    public static void applyRemoteSchedule(MinecraftServer server, QuestSchedule remote) {
        if (STExtrasNetwork.enabled()) return;
        QuestScheduleSavedData data = QuestScheduleSavedData.get(server);
        QuestSchedule sched = data.schedule();

        boolean changed = false;
        // Copies only the day and week fields; the network id, revision and seed stay as they are.
        if (sched.dailyCode != remote.dailyCode
                || sched.dailyCount != remote.dailyCount
                || sched.dailyNonce != remote.dailyNonce) {
            sched.dailyCode  = remote.dailyCode;
            sched.dailyCount = remote.dailyCount;
            sched.dailyNonce = remote.dailyNonce;
            changed = true;
        }
        if (sched.weeklyCode != remote.weeklyCode
                || sched.weeklyCount != remote.weeklyCount
                || sched.weeklyNonce != remote.weeklyNonce) {
            sched.weeklyCode  = remote.weeklyCode;
            sched.weeklyCount = remote.weeklyCount;
            sched.weeklyNonce = remote.weeklyNonce;
            changed = true;
        }

        if (changed) {
            data.setDirty();
            QuestScheduleEvents.SYNC.invoker()
                    .onSync(server, getScheduleSnapshot(server), false);
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(server, sp);
            }
        }
    }

    public static void forceRoll(MinecraftServer server, boolean daily, boolean weekly) {
        // Non-masters ignore forced rolls.
        if (!isMaster()) return;

        QuestScheduleSavedData data = QuestScheduleSavedData.get(server);
        QuestSchedule schedule = data.schedule();
        boolean changed = false;

        if (daily) {
            // The day code stays the same, and only the nonce and count change.
            schedule.dailyNonce++;
            long salt = System.nanoTime();
            // The nanoTime salt makes the roll non-repeatable; 1 + nextInt(3) gives 1 to 3.
            schedule.dailyCount = 1 + RandomSource.create(seedFor(server, salt)).nextInt(3);
            changed = true;
        }
        if (weekly) {
            schedule.weeklyNonce++;
            long salt = System.nanoTime() ^ 0x5F3759DFL;
            // A different salt from the daily roll; 3 + nextInt(3) gives 3 to 5.
            schedule.weeklyCount = 3 + RandomSource.create(seedFor(server, salt)).nextInt(3);
            changed = true;
        }
        if (changed) {
            data.setDirty();
            QuestScheduleEvents.SYNC.invoker()
                    .onSync(server, getScheduleSnapshot(server), true);
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(server, sp);
            }
        }
    }

    public static QuestSchedule getScheduleSnapshot(MinecraftServer server) {
        QuestSchedule live = QuestScheduleSavedData.get(server).schedule();
        // The NBT round trip gives callers a separate copy, so changing it cannot alter the live
        // schedule. Negative counts are raised to 0.
        QuestSchedule copy = QuestSchedule.fromNbt(live.toNbt());
        copy.dailyCount  = Math.max(0, live.dailyCount);
        copy.weeklyCount = Math.max(0, live.weeklyCount);
        return copy;
    }

    public static void applyNetworkSchedule(MinecraftServer server, ScheduleSnapshot incoming) {
        QuestScheduleSavedData data = QuestScheduleSavedData.get(server);
        QuestSchedule schedule = data.schedule();
        // Every field is always overwritten, but only a new revision or a first network id marks
        // the data dirty and fires sync. This method does not check the proxy flag and does not
        // re-check players.
        boolean changed = schedule.networkRevision != incoming.revision()
                || schedule.networkId.isEmpty();
        schedule.networkId = incoming.networkId().toString();
        schedule.networkRevision = incoming.revision();
        schedule.selectionSeed = incoming.selectionSeed();
        schedule.dailyCode = incoming.dailyCode();
        schedule.dailyCount = incoming.dailyCount();
        schedule.dailyNonce = incoming.dailyNonce();
        schedule.weeklyCode = incoming.weeklyCode();
        schedule.weeklyCount = incoming.weeklyCount();
        schedule.weeklyNonce = incoming.weeklyNonce();
        if (changed) {
            data.setDirty();
            QuestScheduleEvents.SYNC.invoker()
                    .onSync(server, getScheduleSnapshot(server), false);
        }
    }

    private static long seedFor(MinecraftServer server, long salt) {
        long worldSeed = server.overworld().getSeed();
        // Multiplying the salt spreads nearby salts, such as consecutive days, across the bits
        // before the XOR with the world seed.
        return worldSeed ^ (salt * 0x9E3779B97F4A7C15L);
    }

    private static int rollBetween(MinecraftServer server, long salt, int min, int max) {
        RandomSource r = RandomSource.create(seedFor(server, salt ^ 0xC0FFEEL));
        // For min 1 and max 3, nextInt(3) yields 0 to 2, so the result is 1 to 3.
        return min + r.nextInt(max - min + 1);
    }

    /**
     * Static-only service; it is never instantiated.
     */
    private QuestScheduleService() {}
}

package org.dorlanor.stextras.quest.schedule;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.server.MinecraftServer;

/**
 * Fired after the shared daily/weekly schedule changed and was marked for saving, for anything that
 * passes the schedule on (for example to peer servers).
 */
public final class QuestScheduleEvents {

    private QuestScheduleEvents() {}

    /**
     * Params: the server, a copy of the schedule (counts clamped to 0 or more), and whether this
     * server changed it itself (true: a roll or an admin command) rather than applying one it
     * received (false).
     */
    @FunctionalInterface
    public interface ScheduleSyncCallback {
        void onSync(MinecraftServer server, QuestSchedule schedule, boolean localChange);
    }

    public static final Event<ScheduleSyncCallback> SYNC = EventFactory.createLoop(ScheduleSyncCallback.class);
}

package org.dorlanor.stextras.quest.schedule;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.dorlanor.stextras.net.proxy.protocol.ScheduleSnapshot;

/**
 * Shared daily and weekly quest schedule, saved as NBT under snake_case keys.
 */
public class QuestSchedule {

    /** Identity of the network this schedule came from, or empty when solo. */
    public String networkId = "";
    /** Last accepted network revision. -1 means no network snapshot was accepted. */
    public long networkRevision = -1;
    /** Selection seed received from the network. */
    public long selectionSeed = 0L;
    /** UTC epoch-day whose daily roll has been made. -1 forces first roll. */
    public long dailyCode = -1;
    /**
     * The count is how many quests were rolled for dailyCode. The nonce goes up on each forced
     * reroll within the same code.
     */
    public int dailyCount = 0;
    public int dailyNonce = 0;
    /** UTC week code whose weekly roll has been made. -1 forces first roll. */
    public long weeklyCode = -1;
    public int weeklyCount = 0;
    public int weeklyNonce = 0;

    /** Network snapshot of this schedule, or null when no network id is set. */
    public ScheduleSnapshot networkSnapshot() {
        // A non-empty networkId must be a UUID string, otherwise UUID.fromString throws
        // IllegalArgumentException.
        return networkId.isEmpty() ? null : new ScheduleSnapshot(
                UUID.fromString(networkId), networkRevision, selectionSeed,
                dailyCode, dailyCount, dailyNonce,
                weeklyCode, weeklyCount, weeklyNonce);
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("network_id", networkId);
        tag.putLong("network_revision", networkRevision);
        tag.putLong("selection_seed", selectionSeed);
        tag.putLong("daily_code", dailyCode);
        tag.putInt("daily_count", dailyCount);
        tag.putInt("daily_nonce", dailyNonce);
        tag.putLong("weekly_code", weeklyCode);
        tag.putInt("weekly_count", weeklyCount);
        tag.putInt("weekly_nonce", weeklyNonce);
        return tag;
    }

    public static QuestSchedule fromNbt(CompoundTag t) {
        QuestSchedule s = new QuestSchedule();
        s.networkId       = t.getString("network_id");
        // Missing keys keep the field defaults, so a tag without codes leaves them at -1 and
        // forces a first roll. A missing network_id reads as "" and a missing selection_seed reads
        // as 0.
        if (t.contains("network_revision")) s.networkRevision = t.getLong("network_revision");
        s.selectionSeed   = t.getLong("selection_seed");
        if (t.contains("daily_code"))   s.dailyCode   = t.getLong("daily_code");
        if (t.contains("daily_count"))  s.dailyCount  = t.getInt("daily_count");
        if (t.contains("daily_nonce"))  s.dailyNonce  = t.getInt("daily_nonce");
        if (t.contains("weekly_code"))  s.weeklyCode  = t.getLong("weekly_code");
        if (t.contains("weekly_count")) s.weeklyCount = t.getInt("weekly_count");
        if (t.contains("weekly_nonce")) s.weeklyNonce = t.getInt("weekly_nonce");
        return s;
    }
}

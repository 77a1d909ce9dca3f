/*
 * An immutable description of an applied quest schedule: network id, revision, selection seed, and
 * a code, count and nonce for each of the daily and weekly rotations. The compact constructor
 * rejects invalid values, and decode relies on it as well. encode and decode convert to a fixed
 * 68-byte big-endian layout headed by the protocol version. isCurrent compares the codes to the
 * current UTC date, and accepts decides whether a new snapshot may replace an earlier one.
 */
package org.dorlanor.stextras.net.proxy.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.UUID;

public record ScheduleSnapshot(
        UUID networkId,
        long revision,
        long selectionSeed,
        long dailyCode,
        int dailyCount,
        int dailyNonce,
        long weeklyCode,
        int weeklyCount,
        int weeklyNonce) {

    public static final int PROTOCOL_VERSION = 1;
    public static final int MAX_COUNT = 100;

    public ScheduleSnapshot {
        // Every instance, including one built by decode, has counts in 0..100 and non-negative
        // codes, nonces and revision.
        if (networkId == null || revision < 0L || dailyCode < 0L || weeklyCode < 0L
                || dailyCount < 0 || dailyCount > MAX_COUNT || weeklyCount < 0
                || weeklyCount > MAX_COUNT || dailyNonce < 0 || weeklyNonce < 0) {
            throw new IllegalArgumentException("Invalid quest schedule");
        }
    }

    public boolean isCurrent() {
        long day = LocalDate.now(ZoneOffset.UTC).toEpochDay();
        // dailyCode must equal today's UTC epoch day, and weeklyCode that day divided by 7. For
        // example, day 20000 gives week 2857, and the week changes only when the day count reaches
        // a multiple of 7.
        return dailyCode == day && weeklyCode == day / 7L;
    }

    public boolean accepts(ScheduleSnapshot previous) {
        // Taking a previous revision 5: revision 6 is accepted, revision 4 is rejected, and
        // revision 5 is accepted only if every field matches. A different networkId is always
        // rejected, and a null previous always accepts.
        return previous == null || (networkId.equals(previous.networkId)
                && revision >= previous.revision
                && (revision != previous.revision || equals(previous)));
    }

    public boolean dailyMatches(long appliedCode, int appliedNonce) {
        return appliedCode == dailyCode && appliedNonce == dailyNonce;
    }

    public boolean weeklyMatches(long appliedCode, int appliedNonce) {
        return appliedCode == weeklyCode && appliedNonce == weeklyNonce;
    }

    /**
     * The field order here must match decode exactly: 4+16+8+8+8+4+4+8+4+4 = 68 bytes.
     */
    public byte[] encode() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(PROTOCOL_VERSION);
            out.writeLong(networkId.getMostSignificantBits());
            out.writeLong(networkId.getLeastSignificantBits());
            out.writeLong(revision);
            out.writeLong(selectionSeed);
            out.writeLong(dailyCode);
            out.writeInt(dailyCount);
            out.writeInt(dailyNonce);
            out.writeLong(weeklyCode);
            out.writeInt(weeklyCount);
            out.writeInt(weeklyNonce);
            return bytes.toByteArray();
        } catch (IOException impossible) {
            throw new UncheckedIOException(impossible);
        }
    }

    public static ScheduleSnapshot decode(byte[] bytes) throws IOException {
        // This is a coarse size cap. The exact 68-byte length is enforced by the available() check
        // below.
        if (bytes.length > 256) throw new IOException("Schedule response is too large");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        // Input shorter than a field throws EOFException, which is an IOException.
        if (in.readInt() != PROTOCOL_VERSION) throw new IOException("Unsupported schedule protocol");
        try {
            ScheduleSnapshot value = new ScheduleSnapshot(
                    new UUID(in.readLong(), in.readLong()), in.readLong(), in.readLong(),
                    in.readLong(), in.readInt(), in.readInt(), in.readLong(),
                    in.readInt(), in.readInt());
            // On a byte-array stream available() returns exactly the unread count, so any extra
            // bytes reject the snapshot.
            if (in.available() != 0) throw new IOException("Unexpected schedule data");
            return value;
        } catch (IllegalArgumentException exception) {
            throw new IOException("Invalid schedule", exception);
        }
    }
}

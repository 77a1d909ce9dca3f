// Stand-in for Minecraft (stubs/): an NBT long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /**
     * Always builds a new tag in this stub; Minecraft reuses cached tags for small values.
     */
    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    public byte getId() {
        return TAG_LONG;
    }

    public LongTag copy() {
        return this;
    }

    public Number getAsNumber() {
        return data;
    }

    public void write(DataOutput out) throws IOException {
        out.writeLong(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}

// Stand-in for Minecraft (stubs/): an NBT short value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    /**
     * Always builds a new tag in this stub; Minecraft reuses cached tags for small values.
     */
    public static ShortTag valueOf(short data) {
        return new ShortTag(data);
    }

    public byte getId() {
        return TAG_SHORT;
    }

    public ShortTag copy() {
        return this;
    }

    public Number getAsNumber() {
        return data;
    }

    public void write(DataOutput out) throws IOException {
        out.writeShort(data);
    }

    @Override
    public String toString() {
        return data + "s";
    }
}

// Stand-in for Minecraft (stubs/): an NBT list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    ListTag(List<Tag> list) {
        this.list = list;
    }

    public byte getId() {
        return TAG_LIST;
    }

    /** The type of the elements, taken from the first one (callers only put one type in a list). */
    public int getElementType() {
        return list.isEmpty() ? TAG_END : list.getFirst().getId();
    }

    public ListTag copy() {
        List<Tag> l = new ArrayList<>();
        for (Tag t : list) l.add(t.copy());
        return new ListTag(l);
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag t) {
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        // No element type check here; Minecraft's list refuses a tag whose type differs from its
        // own.
        list.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        return list.remove(i);
    }

    /**
     * Casts, so a non-compound element fails here; Minecraft returns a new empty compound instead.
     */
    public CompoundTag getCompound(int i) {
        return (CompoundTag) list.get(i);
    }

    public String getString(int i) {
        return list.get(i).getAsString();
    }

    public int getInt(int i) {
        return ((NumericTag) list.get(i)).getAsInt();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }
}

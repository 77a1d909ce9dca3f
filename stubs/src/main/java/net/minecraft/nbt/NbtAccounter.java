// Stand-in for Minecraft (stubs/): read-size limit for NBT (not enforced here).
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;

    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public long getQuota() {
        return quota;
    }
}

// Stand-in for Minecraft (stubs/): read-size limit for NBT (not enforced here).
package net.minecraft.nbt;

public class NbtAccounter {
    public NbtAccounter(long quota) {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }
}

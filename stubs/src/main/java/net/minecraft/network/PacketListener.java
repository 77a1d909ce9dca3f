// Stand-in for Minecraft (stubs/): one side's handler of packets.
package net.minecraft.network;

public interface PacketListener {
}

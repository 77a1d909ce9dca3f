// Stand-in for Minecraft (stubs/): the server's handler of common packets (custom payloads).
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;

public interface ServerCommonPacketListener extends PacketListener {
    void handleCustomPayload(ServerboundCustomPayloadPacket packet);
}

// Stand-in for Minecraft (stubs/): the client's handler of common packets (custom payloads).
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;

public interface ClientCommonPacketListener extends PacketListener {
    void handleCustomPayload(ClientboundCustomPayloadPacket packet);
}

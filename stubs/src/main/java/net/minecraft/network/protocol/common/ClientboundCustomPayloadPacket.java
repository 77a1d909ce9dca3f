// Stand-in for Minecraft (stubs/): a server-to-client packet carrying a custom payload.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientCommonPacketListener> {
    public void handle(ClientCommonPacketListener listener) {
        listener.handleCustomPayload(this);
    }
}

// Stand-in for Minecraft (stubs/): a client-to-server packet carrying a custom payload.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ServerboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ServerCommonPacketListener> {
    public void handle(ServerCommonPacketListener listener) {
        listener.handleCustomPayload(this);
    }
}

// Stand-in for Minecraft (stubs/): the client's handler of in-game packets (mob effects, attributes).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleUpdateMobEffect(ClientboundUpdateMobEffectPacket packet);

    void handleRemoveMobEffect(ClientboundRemoveMobEffectPacket packet);

    void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet);
}

// Stand-in for Minecraft (stubs/): tells the client the changed attributes (base value and modifiers) of an entity.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public record ClientboundUpdateAttributesPacket(int entityId, List<AttributeInstance> attributes) implements Packet<ClientGamePacketListener> {
    public void handle(ClientGamePacketListener listener) {
        listener.handleUpdateAttributes(this);
    }
}

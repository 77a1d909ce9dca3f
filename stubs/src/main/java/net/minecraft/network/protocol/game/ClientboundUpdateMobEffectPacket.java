// Stand-in for Minecraft (stubs/): tells the client an entity's mob effect was added or changed.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.effect.MobEffectInstance;

public record ClientboundUpdateMobEffectPacket(int entityId, MobEffectInstance effect) implements Packet<ClientGamePacketListener> {
    public void handle(ClientGamePacketListener listener) {
        listener.handleUpdateMobEffect(this);
    }
}

// Stand-in for Minecraft (stubs/): tells the client an entity's mob effect ended.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.effect.MobEffect;

public record ClientboundRemoveMobEffectPacket(int entityId, Holder<MobEffect> effect) implements Packet<ClientGamePacketListener> {
    public void handle(ClientGamePacketListener listener) {
        listener.handleRemoveMobEffect(this);
    }
}

// Stand-in for Minecraft's client connection (stubs/): chat lines and commands the player sends go to a sink the host wires to the server;
// the player's mob effect and attribute packets apply to the local player.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;

public class ClientPacketListener implements ClientGamePacketListener {
    private Consumer<String> sender = text -> {
    };

    /** Host side: where sent chat lines and commands go (commands arrive with their leading '/'). */
    public void setSender(Consumer<String> sender) {
        this.sender = sender;
    }

    public void sendCommand(String command) {
        sender.accept("/" + command);
    }

    // The host sends only the connected player's own effect packets here.
    @Override
    public void handleUpdateMobEffect(ClientboundUpdateMobEffectPacket packet) {
        Minecraft.getInstance().player.addEffect(new net.minecraft.world.effect.MobEffectInstance(packet.effect()));
    }

    @Override
    public void handleRemoveMobEffect(ClientboundRemoveMobEffectPacket packet) {
        Minecraft.getInstance().player.removeEffect(packet.effect());
    }

    @Override
    public void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet) {
        packet.attributes().forEach(sent -> Minecraft.getInstance().player.getAttribute(sent.getAttribute()).replaceFrom(sent));
    }
}

// Stand-in for Minecraft (stubs/): the server end of a player's connection; sent packets go to the host's packet sinks.
package net.minecraft.server.network;

import host.Host;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public abstract class ServerCommonPacketListenerImpl {
    /** Who receives packets the server sends on a connection (the example host's client half or proxy stand-in). */
    public static final List<BiConsumer<ServerPlayer, Packet<?>>> PACKET_SINKS = new CopyOnWriteArrayList<>();

    protected final MinecraftServer server;

    protected ServerCommonPacketListenerImpl(MinecraftServer server) {
        this.server = server;
    }

    protected abstract ServerPlayer owner();

    /** Tells the player why and drops the connection; the player leaves the list before the next tick. */
    public void disconnect(Component reason) {
        ServerPlayer player = owner();
        Host.print("disconnect", reason.getString());
        server.tell(() -> {
            if (!player.hasDisconnected()) server.getPlayerList().remove(player);
        });
    }

    public void send(Packet<?> packet) {
        for (BiConsumer<ServerPlayer, Packet<?>> sink : PACKET_SINKS) sink.accept(owner(), packet);
    }
}

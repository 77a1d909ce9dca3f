// Stand-in for NeoForge networking (stubs/): registers payload types with their codec and handler on the in-process transport.
package net.neoforged.neoforge.network.registration;

import dev.architectury.networking.NetworkManager;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /**
     * The version is kept but never checked in this stub, while NeoForge uses it when negotiating
     * channels with the connecting peer.
     */
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    /** Lets a peer without these channels connect; the in-process host has both halves, so nothing changes. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkManager.registerReceiver(NetworkManager.s2c(), type, codec, (payload, context) -> handler.handle(payload, wrap(context)));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkManager.registerReceiver(NetworkManager.c2s(), type, codec, (payload, context) -> handler.handle(payload, wrap(context)));
        return this;
    }

    private static IPayloadContext wrap(NetworkManager.PacketContext context) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return context.getPlayer();
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                context.queue(task);
                return CompletableFuture.completedFuture(null);
            }
        };
    }
}

// Stand-in for Fabric API (stubs/): server-side payload receivers and sending, over the in-process transport.
package net.fabricmc.fabric.api.networking.v1;

import dev.architectury.networking.NetworkManager;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** The type's codec must have been registered with PayloadTypeRegistry.playC2S() first. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        NetworkManager.registerReceiver(NetworkManager.c2s(), type, PayloadTypeRegistry.playC2S().codec(type),
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.getPlayer();
                    handler.receive(payload, new Context() {
                        @Override
                        public MinecraftServer server() {
                            return player.server;
                        }

                        @Override
                        public ServerPlayer player() {
                            return player;
                        }
                    });
                });
        // Always true in this stub; Fabric returns false when a receiver for the type is already
        // registered.
        return true;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        NetworkManager.sendToPlayer(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }
}

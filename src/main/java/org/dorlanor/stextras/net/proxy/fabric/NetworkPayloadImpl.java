/*
 * Registers the outgoing request and incoming response payload types with Fabric networking, and
 * forwards each response's data, with its sending player, to STExtrasNetwork.
 */
package org.dorlanor.stextras.net.proxy.fabric;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.dorlanor.stextras.net.proxy.NetworkPayload;
import org.dorlanor.stextras.net.proxy.STExtrasNetwork;

public final class NetworkPayloadImpl {
    public static void register() {
        // REQUEST is registered only for server-to-client play traffic and RESPONSE only for
        // client-to-server, each with its own codec.
        PayloadTypeRegistry.playS2C().register(NetworkPayload.REQUEST, NetworkPayload.REQUEST_CODEC);
        PayloadTypeRegistry.playC2S().register(NetworkPayload.RESPONSE, NetworkPayload.RESPONSE_CODEC);
        // Handling is submitted to the server's executor, so STExtrasNetwork.receive runs as a
        // queued server task rather than inside the receiver call.
        ServerPlayNetworking.registerGlobalReceiver(
                NetworkPayload.RESPONSE,
                (payload, context) -> context.server().execute(
                        () -> STExtrasNetwork.receive(context.player(), payload.data())
                )
        );
    }

    private NetworkPayloadImpl() {
    }
}

/*
 * Registers the mod's two play-phase payloads with NeoForge once the "stextras" mod event bus
 * becomes available. Request payloads travel from server to client, and response payloads travel
 * from client to server. Each incoming response is moved onto the main thread and then passed,
 * together with the sending server player, to STExtrasNetwork.receive.
 */
package org.dorlanor.stextras.net.proxy.neoforge;

import dev.architectury.platform.hooks.EventBusesHooks;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.dorlanor.stextras.net.proxy.NetworkPayload;
import org.dorlanor.stextras.net.proxy.STExtrasNetwork;

public final class NetworkPayloadImpl {
    public static void register() {
        EventBusesHooks.whenAvailable("stextras",
                bus -> bus.addListener((RegisterPayloadHandlersEvent event) -> register(event)));
    }

    private static void register(RegisterPayloadHandlersEvent event) {
        // The registrar is versioned "1", and optional() lets a peer that lacks these payloads
        // still connect.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToClient(
                NetworkPayload.REQUEST,
                NetworkPayload.REQUEST_CODEC,
                (payload, context) -> {
                });
        registrar.playToServer(
                NetworkPayload.RESPONSE,
                NetworkPayload.RESPONSE_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        STExtrasNetwork.receive(player, payload.data());
                    }
                }));
    }

    private NetworkPayloadImpl() {
    }
}

/*
 * Sends a client-to-server request to evolve one elemental soul type. The element travels as the
 * string from its name() and is rebuilt on receipt with ElementalSoulType.fromString. On the
 * server the work is queued onto the server thread, where the feature toggle is checked again and
 * ElementalSoulProgressionHandler.evolve decides the outcome. A refusal that carries a message is
 * shown to the player as an error. The client sends nothing when the feature is off or no element
 * is given.
 */
package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulMessages;
import org.dorlanor.stextras.handler.ElementalSoulProgressionHandler;

public record EvolveElementalSoulPacket(ElementalSoulType element) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<EvolveElementalSoulPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("stextras", "evolve_elemental_soul"));

    /**
     * The encoder writes name() and the decoder reads it back through fromString, so those two
     * must accept the same spelling; whatever fromString returns is passed to evolve unchanged.
     */
    public static final StreamCodec<FriendlyByteBuf, EvolveElementalSoulPacket> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> buf.writeUtf(payload.element().name()),
        (buf) -> new EvolveElementalSoulPacket(ElementalSoulType.fromString(buf.readUtf())));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {
    }

    public static void registerServer() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), TYPE, STREAM_CODEC, (payload, context) -> {
            final Player player = context.getPlayer();
            if (player instanceof ServerPlayer serverPlayer) {
                context.queue(() -> {
                    // The sender's check ran on the client, so the toggle is tested again here
                    // against the server's own state before any progression change.
                    if (!ElementalSoulsFeature.isEnabled()) {
                        return;
                    }
                    ElementalSoulProgressionHandler.EvolveResult result = ElementalSoulProgressionHandler.evolve(serverPlayer, payload.element());
                    // Only a refusal with a non-null message produces feedback; a refusal without
                    // one is dropped silently, and a successful evolve sends nothing from this
                    // class.
                    if (!result.canEvolve() && result.message() != null) {
                        ElementalSoulMessages.sendError(serverPlayer, result.message());
                    }
                });
            }
        });
    }

    public static void sendToServer(ElementalSoulType element) {
        // A null element would throw in the encoder at name(), so it is filtered out before any
        // packet is built.
        if (!ElementalSoulsFeature.isEnabled() || element == null) {
            return;
        }
        NetworkManager.sendToServer(new EvolveElementalSoulPacket(element));
    }
}

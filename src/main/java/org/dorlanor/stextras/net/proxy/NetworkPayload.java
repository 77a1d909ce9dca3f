/*
 * Carries opaque byte payloads between the server and a proxy as two custom packet types: one for
 * requests and one for responses. Each codec writes the byte array as the whole packet body. On
 * read, it takes every remaining readable byte, so a buffer with 10 readable bytes becomes a
 * 10-byte payload of that codec's type. Oversized bodies are rejected before any copy is made.
 */
package org.dorlanor.stextras.net.proxy;

import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.net.proxy.neoforge.NetworkPayloadImpl;
import org.dorlanor.stextras.net.proxy.protocol.NetworkMessage;

public record NetworkPayload(CustomPacketPayload.Type<NetworkPayload> type, byte[] data)
        implements CustomPacketPayload {
    public static final Type<NetworkPayload> REQUEST = new Type<>(
            ResourceLocation.parse("stextras:network_request"));
    public static final Type<NetworkPayload> RESPONSE = new Type<>(
            ResourceLocation.parse("stextras:network_response"));
    public static final StreamCodec<FriendlyByteBuf, NetworkPayload> REQUEST_CODEC =
            codec(REQUEST);
    public static final StreamCodec<FriendlyByteBuf, NetworkPayload> RESPONSE_CODEC =
            codec(RESPONSE);

    /**
     * The body forwards to the platform implementation, which registers both payload types and
     * their codecs.
     */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void register() {
        NetworkPayloadImpl.register();
    }

    private static StreamCodec<FriendlyByteBuf, NetworkPayload> codec(
            Type<NetworkPayload> type) {
        // No length prefix is written, so each payload relies on the packet framing to mark where
        // its data ends.
        return StreamCodec.of((buffer, payload) -> buffer.writeBytes(payload.data()),
                buffer -> {
                    // Checking before allocating means an oversized body never gets copied into an
                    // array.
                    if (buffer.readableBytes() > NetworkMessage.MAX_BYTES) {
                        throw new IllegalArgumentException(
                                "STExtras network message is too large");
                    }
                    byte[] data = new byte[buffer.readableBytes()];
                    buffer.readBytes(data);
                    return new NetworkPayload(type, data);
                });
    }
}

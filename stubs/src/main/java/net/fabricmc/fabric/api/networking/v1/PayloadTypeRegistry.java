// Stand-in for Fabric API (stubs/): payload type + codec registries per direction, backed by the in-process transport.
package net.fabricmc.fabric.api.networking.v1;

import dev.architectury.networking.NetworkManager;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_S2C = new PayloadTypeRegistry<>(true);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_C2S = new PayloadTypeRegistry<>(false);

    private final boolean s2c;
    private final Map<ResourceLocation, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry(boolean s2c) {
        this.s2c = s2c;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() {
        return PLAY_C2S;
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> id, StreamCodec<? super B, T> codec) {
        // Registering the same id twice silently replaces the earlier codec in this stub, while
        // Fabric's registry throws IllegalArgumentException; Fabric's register also returns the
        // type and codec, not nothing.
        codecs.put(id.id(), codec);
        if (s2c) {
            NetworkManager.registerS2CPayloadType(id, (StreamCodec<? super RegistryFriendlyByteBuf, T>) codec);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends CustomPacketPayload> StreamCodec<? super RegistryFriendlyByteBuf, T> codec(CustomPacketPayload.Type<T> id) {
        StreamCodec<? super B, ?> codec = codecs.get(id.id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id.id() + " is not registered");
        }
        return (StreamCodec<? super RegistryFriendlyByteBuf, T>) codec;
    }
}

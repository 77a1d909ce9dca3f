package org.dorlanor.stextras.net;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Registration of server-to-client payload types from common code.
 */
public final class STNetworkCompat {

    /**
     * A client registers the type together with its receiver in registerClient, so the type is
     * registered here only on a dedicated server, and never twice.
     */
    public static <T extends CustomPacketPayload> void registerS2CType(CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec) {
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(type, codec);
        }
    }

    private STNetworkCompat() {}
}

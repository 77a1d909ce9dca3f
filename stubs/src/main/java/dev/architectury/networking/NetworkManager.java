// Stand-in for Architectury (stubs/): payload channels and an in-process transport between the server and client halves.
package dev.architectury.networking;

import com.mojang.logging.LogUtils;
import dev.architectury.utils.Env;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import org.slf4j.Logger;

/**
 * Transport: sendToPlayer/sendToServer encode the payload with its type's StreamCodec into a
 * RegistryFriendlyByteBuf, decode it again and call the other side's receiver at once, on the
 * calling thread. PacketContext.queue runs the task right away too (the host is single-threaded,
 * so "the main thread" is the current one). Server-to-client payloads reach the client only for
 * the connected player (see connect) and only while Minecraft.getInstance().player exists; their
 * context player is that LocalPlayer. Client-to-server payloads go to the connected ServerPlayer
 * (looked up again by UUID, so a respawned player is found). A payload whose type has no receiver
 * on the other side is dropped with a log line; an exception thrown by a receiver is logged.
 */
public final class NetworkManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<ResourceLocation, Channel<?>> S2C = new HashMap<>();
    private static final Map<ResourceLocation, Channel<?>> C2S = new HashMap<>();
    private static ServerPlayer connected;

    private NetworkManager() {
    }

    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable runnable);

        Env getEnvironment();
    }

    private static final class Channel<T extends CustomPacketPayload> {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec;
        NetworkReceiver<T> receiver;
    }

    public static Side s2c() {
        return Side.S2C;
    }

    public static Side c2s() {
        return Side.C2S;
    }

    /** The example host connects the player whose client half is Minecraft.getInstance().player (null disconnects). */
    public static void connect(ServerPlayer player) {
        connected = player;
    }

    public static ServerPlayer connectedPlayer() {
        if (connected == null) {
            return null;
        }
        ServerPlayer current = connected.server.getPlayerList().getPlayer(connected.getUUID());
        return current != null ? current : connected;
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        Channel<T> channel = channel(side, type);
        channel.codec = codec;
        channel.receiver = receiver;
    }

    /** Declares a server-to-client type on the sending side (needed where no client receiver is registered). */
    public static <T extends CustomPacketPayload> void registerS2CPayloadType(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        channel(Side.S2C, type).codec = codec;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Channel<T> channel(Side side, CustomPacketPayload.Type<T> type) {
        Map<ResourceLocation, Channel<?>> map = side == Side.S2C ? S2C : C2S;
        return (Channel<T>) map.computeIfAbsent(type.id(), id -> new Channel<>());
    }

    public static boolean canServerReceive(CustomPacketPayload.Type<?> type) {
        Channel<?> channel = C2S.get(type.id());
        return channel != null && channel.receiver != null;
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayer target = connectedPlayer();
        if (target == null || !target.getUUID().equals(player.getUUID())) {
            LOGGER.debug("Dropped {} for {}: no client connected for that player", payload.type().id(), player.getUUID());
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null) {
            LOGGER.debug("Dropped {}: the client has no player", payload.type().id());
            return;
        }
        deliver(S2C, payload, target, minecraft.player, Env.CLIENT);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer target = connectedPlayer();
        if (target == null) {
            LOGGER.info("Dropped {}: no player is connected to the server", payload.type().id());
            return;
        }
        deliver(C2S, payload, target, target, Env.SERVER);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, Channel<?>> channels, CustomPacketPayload payload,
            ServerPlayer serverPlayer, Player receiver, Env env) {
        ResourceLocation id = payload.type().id();
        Channel<T> channel = (Channel<T>) channels.get(id);
        if (channel == null || channel.codec == null || channel.receiver == null) {
            LOGGER.info("Dropped {} ({}): no receiver registered on the {} side", id, channels == S2C ? "S2C" : "C2S",
                    env == Env.CLIENT ? "client" : "server");
            return;
        }
        ByteBuf raw = Unpooled.buffer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(raw, serverPlayer.server.registryAccess());
        T decoded;
        try {
            ((StreamCodec<RegistryFriendlyByteBuf, T>) channel.codec).encode(buf, (T) payload);
            decoded = ((StreamCodec<RegistryFriendlyByteBuf, T>) channel.codec).decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding");
            }
        } catch (RuntimeException e) {
            LOGGER.error("Dropped {}: codec failed", id, e);
            return;
        } finally {
            raw.release();
        }
        PacketContext context = new PacketContext() {
            @Override
            public Player getPlayer() {
                return receiver;
            }

            @Override
            public void queue(Runnable runnable) {
                runnable.run();
            }

            @Override
            public Env getEnvironment() {
                return env;
            }
        };
        try {
            channel.receiver.receive(decoded, context);
        } catch (RuntimeException e) {
            // As a game's network handler would: the error is logged and the session goes on.
            LOGGER.error("Error handling {} on the {} side", id, env == Env.CLIENT ? "client" : "server", e);
        }
    }
}

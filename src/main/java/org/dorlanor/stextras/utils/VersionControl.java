package org.dorlanor.stextras.utils;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;

import io.github.manasmods.manascore.config.ConfigRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.config.STGeneralConfig;

/**
 * The client version check of STGeneralConfig.versionControl. The client reports its STExtras
 * version once it has a player; a dedicated server disconnects a player whose version differs, or
 * who has not reported within versionCheckTimeOut milliseconds of joining.
 */
public final class VersionControl {
    /**
     * Players that joined a checking server and have not reported yet, with their join time in
     * milliseconds.
     */
    private static final Map<UUID, Long> PENDING = new ConcurrentHashMap<>();
    /**
     * The client player instance the version was last reported for, so each new player (join,
     * respawn, dimension change) reports once.
     */
    private static LocalPlayer reportedFor;

    /**
     * Client-to-server report carrying the client's STExtras version.
     */
    public record VersionReport(String version) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<VersionReport> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("stextras", "version_report"));

        public static final StreamCodec<FriendlyByteBuf, VersionReport> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.version()),
            (buf) -> new VersionReport(buf.readUtf()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void registerCommon() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), VersionReport.TYPE, VersionReport.STREAM_CODEC, (payload, context) -> {
            if (context.getPlayer() instanceof ServerPlayer serverPlayer) {
                context.queue(() -> check(serverPlayer, payload.version()));
            }
        });

        PlayerEvent.PLAYER_JOIN.register(player -> {
            if (isChecking(player.server)) {
                PENDING.put(player.getUUID(), Util.getMillis());
            }
        });
        PlayerEvent.PLAYER_QUIT.register(player -> PENDING.remove(player.getUUID()));
        TickEvent.SERVER_POST.register(VersionControl::disconnectSilentPlayers);
    }

    public static void registerClient() {
        ClientTickEvent.CLIENT_POST.register(minecraft -> {
            LocalPlayer player = minecraft.player;
            if (player == null || player == reportedFor) {
                return;
            }
            reportedFor = player;
            // A server without STExtras, or an older one, has no receiver; nothing is sent then.
            if (NetworkManager.canServerReceive(VersionReport.TYPE)) {
                NetworkManager.sendToServer(new VersionReport(localVersion()));
            }
        });
    }

    /**
     * Reports after the first are ignored once the player has passed.
     */
    private static void check(ServerPlayer player, String clientVersion) {
        if (PENDING.remove(player.getUUID()) == null) {
            return;
        }
        String serverVersion = localVersion();
        if (!serverVersion.equals(clientVersion)) {
            Stextras.LOGGER.warn("Disconnecting {}: STExtras version {} does not match the server's {}",
                player.getGameProfile().getName(), clientVersion, serverVersion);
            player.connection.disconnect(Component.literal(
                "STExtras version mismatch: the server runs " + serverVersion + ", you have " + clientVersion + "."));
        }
    }

    private static void disconnectSilentPlayers(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        long timeout = config().versionCheckTimeOut;
        long now = Util.getMillis();
        for (Map.Entry<UUID, Long> entry : PENDING.entrySet()) {
            if (now - entry.getValue() < timeout) continue;
            PENDING.remove(entry.getKey());
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                Stextras.LOGGER.warn("Disconnecting {}: no STExtras version reported within {} ms",
                    player.getGameProfile().getName(), timeout);
                player.connection.disconnect(Component.literal(
                    "This server requires STExtras " + localVersion() + "."));
            }
        }
    }

    /**
     * Only dedicated servers check; an integrated server always runs the client's own copy.
     */
    private static boolean isChecking(MinecraftServer server) {
        STGeneralConfig config = config();
        return config != null && config.versionControl && server.isDedicatedServer();
    }

    private static STGeneralConfig config() {
        return ConfigRegistry.getConfig(STGeneralConfig.class);
    }

    private static String localVersion() {
        return Platform.getMod(Stextras.MOD_ID).getVersion();
    }

    private VersionControl() {}
}

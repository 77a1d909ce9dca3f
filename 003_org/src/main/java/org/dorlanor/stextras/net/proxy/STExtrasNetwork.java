/*
 * Keeps one server-wide quest schedule in step with a proxy by sending signed requests through a
 * player's connection. Every tick with no request outstanding, at most every two seconds, the
 * first online player becomes the carrier, and a request goes out under a random nonce. receive
 * accepts only that carrier's reply with the same nonce inside the timeout, then stores the
 * snapshot and queues quest refreshes. Daily and weekly progress and reconciliation wait until a
 * recent accepted snapshot exists. All of this state is static; it is cleared on server start and
 * stop, and carrier state is dropped on quit and clone.
 */
package org.dorlanor.stextras.net.proxy;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.platform.Platform;

import io.github.manasmods.manascore.config.ConfigRegistry;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.config.STGeneralConfig;
import org.dorlanor.stextras.handler.ServerHooks;
import org.dorlanor.stextras.net.proxy.protocol.NetworkKey;
import org.dorlanor.stextras.net.proxy.protocol.NetworkMessage;
import org.dorlanor.stextras.net.proxy.protocol.ScheduleSnapshot;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

public final class STExtrasNetwork {
    /**
     * Ten seconds in System.nanoTime units; it is both the deadline for an outstanding request and
     * how long one accepted reply keeps the schedule ready.
     */
    private static final long TIMEOUT = TimeUnit.SECONDS.toNanos(10);
    private static final QuestRefreshQueue<ServerPlayer> refreshes = new QuestRefreshQueue<>();
    /**
     * Stays null when network mode is off or the key failed to load, and then tick sends no
     * requests.
     */
    private static byte[] key;
    private static ScheduleSnapshot snapshot;
    /**
     * The nonce of the outstanding request, or null when none is waiting.
     */
    private static UUID pending;
    /**
     * Replies are accepted only from this exact player instance.
     */
    private static ServerPlayer carrier;
    /**
     * Zero in lastRequest means no request yet, so the two-second gap in tick passes at once; zero
     * in lastSuccess means not ready.
     */
    private static long lastRequest;
    private static long lastSuccess;
    private static String connectionStatus = "disabled";

    public static boolean enabled() {
        STGeneralConfig config = ConfigRegistry.getConfig(STGeneralConfig.class);
        return config != null && config.NetworkMode;
    }

    /**
     * With a request every two seconds, each success renews readiness; a success at time t keeps
     * it true until t plus ten seconds.
     */
    public static boolean scheduleReady() {
        return !enabled()
                || snapshot != null && snapshot.isCurrent()
                && lastSuccess != 0L
                && System.nanoTime() - lastSuccess < TIMEOUT;
    }

    /**
     * A player with a queued refresh is held back until tick polls that refresh.
     */
    public static boolean canReconcile(ServerPlayer player) {
        return !enabled()
                || scheduleReady() && isCurrentPlayer(player) && !refreshes.contains(player);
    }

    /**
     * Only daily and weekly quests wait for the network schedule; every other category always
     * progresses.
     */
    public static boolean canProgress(ServerPlayer player, QuestCategory category) {
        return category != QuestCategory.DAILY && category != QuestCategory.WEEKLY
                || canReconcile(player);
    }

    public static void queueQuestRefresh(ServerPlayer player) {
        if (enabled()) refreshes.queue(player);
    }

    /**
     * In network mode the seed comes from the snapshot, and currentSchedule throws when it is not
     * ready.
     */
    public static long selectionSeed(MinecraftServer server) {
        return enabled() ? currentSchedule().selectionSeed() : server.overworld().getSeed();
    }

    public static ScheduleSnapshot currentSchedule() {
        if (scheduleReady() && snapshot != null) return snapshot;
        throw new IllegalStateException("STExtras network schedule is unavailable");
    }

    public static String status() {
        return !enabled() ? "standalone"
                : connectionStatus
                + "; ready=" + scheduleReady()
                + "; revision=" + (snapshot == null ? "none" : snapshot.revision())
                + "; pending quest refreshes=" + refreshes.size();
    }

    public static void register() {
        LifecycleEvent.SERVER_STARTED.register(server -> {
            // The reset runs first, so no key, snapshot or nonce carries over from an earlier
            // server run.
            reset();
            if (!enabled()) return;
            try {
                key = NetworkKey.load(Platform.getConfigFolder().resolve("stextras/key"), false);
                connectionStatus = "waiting for first player";
            } catch (IOException exception) {
                connectionStatus = "missing or invalid config/stextras/key/network.key";
                Stextras.LOGGER.error("{}; copy the proxy's key here and restart the backend",
                        connectionStatus);
            }
        });
        LifecycleEvent.SERVER_STOPPING.register(server -> reset());
        // Clearing the carrier and zeroing lastRequest lets the next tick send a fresh request
        // through another player straight away.
        PlayerEvent.PLAYER_QUIT.register(player -> {
            refreshes.remove(player);
            if (carrier == player) {
                pending = null;
                carrier = null;
                lastRequest = 0L;
            }
            // With no other player online, no reply can arrive, so readiness is dropped until a
            // new reply is accepted.
            if (player.server.getPlayerList().getPlayers().stream()
                    .noneMatch(other -> other != player)) {
                lastSuccess = 0L;
                if (key != null) connectionStatus = "waiting for first player";
            }
        });
        // The new instance takes over the old one's queued refresh; the carrier is dropped because
        // receive compares by identity.
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, wonGame) -> {
            if (enabled()) refreshes.replace(oldPlayer, newPlayer);
            if (carrier == oldPlayer) {
                pending = null;
                carrier = null;
                lastRequest = 0L;
            }
        });
        TickEvent.SERVER_POST.register(STExtrasNetwork::tick);
    }

    private static void tick(MinecraftServer server) {
        if (!enabled()) return;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        refreshes.retain(players);
        long now = System.nanoTime();
        // A missed reply clears both the nonce and readiness, which opens the way for the next
        // request.
        if (pending != null && now - lastRequest >= TIMEOUT) {
            pending = null;
            lastSuccess = 0L;
            connectionStatus = "proxy response timed out";
        }
        if (key != null
                && pending == null
                && now - lastRequest >= TimeUnit.SECONDS.toNanos(2)) {
            // The first player in the list carries the request; with no players, nothing is sent.
            carrier = players.stream().findFirst().orElse(null);
            if (carrier != null) {
                pending = UUID.randomUUID();
                lastRequest = now;
                carrier.connection.send(new ClientboundCustomPayloadPacket(
                        new NetworkPayload(NetworkPayload.REQUEST,
                                NetworkMessage.request(key, pending, snapshot))));
            }
        }
        // Order per player: reconcile with the schedule, then sync the rest to the client, then
        // send quest storage and clear its dirty state.
        for (ServerPlayer player : players) {
            QuestRefreshQueue.Update update = refreshes.poll(player, scheduleReady());
            if (update == null) continue;
            if (update.reconcile()) {
                PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(server, player);
            }
            if (update.sync()) ServerHooks.syncAllToClient(player);
            STExtrasQuestStorage quests = ((ISTExtrasQuests) player).stextras$getQuests();
            quests.syncAllTo(player);
            quests.clearDirty();
        }
    }

    public static void receive(ServerPlayer player, byte[] bytes) {
        // Anything not from the live carrier while a request is pending is dropped without
        // touching status.
        if (!enabled() || key == null || pending == null || player != carrier
                || !isCurrentPlayer(player)) {
            return;
        }
        try {
            NetworkMessage.Response response = NetworkMessage.readResponse(key, bytes);
            // A wrong nonce or a late reply returns quietly; pending stays set, so the timeout in
            // tick clears it.
            if (!pending.equals(response.nonce())
                    || System.nanoTime() - lastRequest >= TIMEOUT) {
                return;
            }
            ScheduleSnapshot incoming = response.schedule();
            // After a restart, the snapshot saved in world data stands in for the missing
            // in-memory one, so the identity check still applies.
            ScheduleSnapshot previous = snapshot != null ? snapshot
                    : QuestScheduleSavedData.get(player.server).schedule()
                    .networkSnapshot();
            // A rejection clears readiness but leaves pending set, so the next request waits until
            // the timeout frees it.
            if (!incoming.isCurrent() || !incoming.accepts(previous)) {
                throw new IOException("Outdated schedule or different network identity");
            }
            // This is computed before the fields change, because scheduleReady reads snapshot and
            // lastSuccess.
            boolean reconcile = !scheduleReady() || !incoming.equals(snapshot);
            pending = null;
            snapshot = incoming;
            lastSuccess = System.nanoTime();
            connectionStatus = "connected through Velocity";
            if (reconcile) {
                player.server.getPlayerList().getPlayers()
                        .forEach(STExtrasNetwork::queueQuestRefresh);
            }
            QuestScheduleService.applyNetworkSchedule(player.server, incoming);
        } catch (IOException | IllegalArgumentException exception) {
            lastSuccess = 0L;
            connectionStatus = "rejected schedule: " + exception.getMessage();
        }
    }

    /**
     * A stale handle, for example the old instance after a clone, fails because the lookup by
     * getUUID returns a different object.
     */
    private static boolean isCurrentPlayer(ServerPlayer player) {
        return player != null && !player.hasDisconnected()
                && player.server.getPlayerList().getPlayer(player.getUUID())
                == player;
    }

    /**
     * The status returns to "disabled"; SERVER_STARTED overwrites it when network mode is on.
     */
    private static void reset() {
        refreshes.clear();
        key = null;
        snapshot = null;
        pending = null;
        carrier = null;
        lastSuccess = 0L;
        lastRequest = 0L;
        connectionStatus = "disabled";
    }

    private STExtrasNetwork() {
    }
}

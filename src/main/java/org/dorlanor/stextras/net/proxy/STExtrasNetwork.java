/*
 * When network mode is on, this class fetches a shared quest schedule from a proxy and gates daily
 * and weekly quests on having a fresh copy. Each server tick may send a request built with the
 * loaded key through the first online player, called the carrier. The reply comes back through
 * receive, which checks the nonce, the carrier and the deadline before storing the snapshot. When
 * the snapshot changes, receive queues quest refreshes for every player, and tick drains them. All
 * state is static; it is cleared on server start and stop and updated by player quit and clone
 * events.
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
import org.dorlanor.stextras.quest.assignment.RacePrestigeAssignmentService;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

public final class STExtrasNetwork {
    /**
     * A single ten-second window serves both as the deadline for a reply and as how long a
     * successful reply keeps the schedule ready.
     */
    private static final long TIMEOUT = TimeUnit.SECONDS.toNanos(10L);
    private static final QuestRefreshQueue<ServerPlayer> refreshes =
            new QuestRefreshQueue<>();
    /**
     * The key stays null until it loads, and without it no request is ever sent.
     */
    private static byte[] key;
    private static ScheduleSnapshot snapshot;
    /**
     * The pending field holds the nonce of the outstanding request, or null when none is
     * outstanding. The carrier is the only player whose reply is accepted.
     */
    private static UUID pending;
    private static ServerPlayer carrier;
    /**
     * Both timestamps are System.nanoTime values, and 0 means none.
     */
    private static long lastRequest;
    private static long lastSuccess;
    private static String connectionStatus = "disabled";

    public static boolean enabled() {
        STGeneralConfig config =
                ConfigRegistry.getConfig(STGeneralConfig.class);
        return config != null && config.NetworkMode;
    }

    /**
     * Whether the synced schedule is available. Always true in standalone mode.
     */
    public static boolean scheduleReady() {
        // Suppose a reply arrives at t. At t+9s the schedule is still ready, but at t+10s it is
        // not, until another reply lands. A healthy link refreshes it roughly every two seconds.
        return !enabled()
                || snapshot != null
                && snapshot.isCurrent()
                && lastSuccess != 0L
                && System.nanoTime() - lastSuccess < TIMEOUT;
    }

    public static boolean canReconcile(ServerPlayer player) {
        // Reconciliation also waits while the player still has a queued refresh, so it only runs
        // after tick has drained that player's entry.
        return !enabled()
                || scheduleReady() && isCurrentPlayer(player) && !refreshes.contains(player);
    }

    public static boolean canProgress(ServerPlayer player,
                                      QuestCategory category) {
        // Only daily and weekly quests depend on the network schedule; every other category always
        // progresses.
        return (category != QuestCategory.DAILY && category != QuestCategory.WEEKLY)
                || canReconcile(player);
    }

    public static void queueQuestRefresh(ServerPlayer player) {
        if (enabled()) {
            refreshes.queue(player);
        }
    }

    public static long selectionSeed(MinecraftServer server) {
        // In network mode this throws through currentSchedule when the schedule is not ready.
        return enabled()
                ? currentSchedule().selectionSeed()
                : server.overworld().getSeed();
    }

    public static ScheduleSnapshot currentSchedule() {
        // In standalone mode scheduleReady is true but snapshot stays null, so this still throws.
        if (!scheduleReady() || snapshot == null) {
            throw new IllegalStateException(
                    "STExtras network schedule is unavailable");
        }
        return snapshot;
    }

    public static String status() {
        if (!enabled()) return "standalone";
        return connectionStatus
               + "; ready=" + scheduleReady()
               + "; revision=" + (snapshot == null ? "none" : snapshot.revision())
               + "; pending quest refreshes=" + refreshes.size();
    }

    public static void register() {
        // Resetting first drops state from any earlier run. If the key fails to load it stays
        // null, so no request goes out and the schedule never becomes ready.
        LifecycleEvent.SERVER_STARTED.register(server -> {
            reset();
            if (!enabled()) return;
            try {
                key = NetworkKey.load(
                        Platform.getConfigFolder().resolve("stextras/key"), false);
                connectionStatus = "waiting for first player";
            } catch (IOException exception) {
                connectionStatus = "missing or invalid config/stextras/key/network.key";
                Stextras.LOGGER.error(
                        "{}; copy the proxy's key here and restart the backend",
                        connectionStatus);
            }
        });
        LifecycleEvent.SERVER_STOPPING.register(server -> reset());
        // Clearing lastRequest together with pending lets the next tick pick a new carrier at once
        // instead of waiting two seconds.
        PlayerEvent.PLAYER_QUIT.register(player -> {
            refreshes.remove(player);
            if (carrier == player) {
                pending = null;
                carrier = null;
                lastRequest = 0L;
            }
            // With no one else online, no one can carry a request, so the schedule is marked not
            // ready.
            if (player.server.getPlayerList().getPlayers().stream()
                    .noneMatch(other -> other != player)) {
                lastSuccess = 0L;
                if (key != null) {
                    connectionStatus = "waiting for first player";
                }
            }
        });
        // A clone is a new ServerPlayer object and the queue keys by identity. The entry moves to
        // the new object and is queued afresh, so a client sync is owed again. A request carried
        // by the old object is dropped.
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, wonGame) -> {
            if (enabled()) {
                refreshes.replace(oldPlayer, newPlayer);
            }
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
        // A timed-out request clears pending so a new one can go out, and marks the schedule not
        // ready.
        if (pending != null && now - lastRequest >= TIMEOUT) {
            pending = null;
            lastSuccess = 0L;
            connectionStatus = "proxy response timed out";
        }
        // A new request goes out at most once every two seconds. For example, if a request is sent
        // at t and answered at t+0.1s, the next one is sent at t+2s.
        if (key != null
                && pending == null
                && now - lastRequest >= TimeUnit.SECONDS.toNanos(2L)) {
            // The carrier is the first listed player, and the request includes the current
            // snapshot, which may be null.
            carrier = players.stream().findFirst().orElse(null);
            if (carrier != null) {
                pending = UUID.randomUUID();
                lastRequest = now;
                carrier.connection.send(new ClientboundCustomPayloadPacket(
                        new NetworkPayload(NetworkPayload.REQUEST,
                                NetworkMessage.request(key, pending, snapshot))));
            }
        }

        // drain queued quest refreshes: reconcile once the schedule is
        // ready, resync when owed, then send the quest views to the client
        for (ServerPlayer player : players) {
            // Suppose a player is queued while the schedule is not ready. The first poll returns
            // sync=true, reconcile=false, and later polls return null. The first poll after the
            // schedule becomes ready returns sync=false, reconcile=true and removes the entry.
            QuestRefreshQueue.Update update =
                    refreshes.poll(player, scheduleReady());
            if (update == null) continue;
            if (update.reconcile()) {
                PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(server, player);
            }
            if (update.sync()) {
                RacePrestigeAssignmentService.ensureForCurrentRace(player, false, false);
                ServerHooks.syncAllToClient(player);
            }
            // Every drained update ends by sending the quest storage to the client and clearing
            // its dirty state.
            STExtrasQuestStorage quests = ((ISTExtrasQuests) player).stextras$getQuests();
            quests.syncAllTo(player);
            quests.clearDirty();
        }
    }

    public static void receive(ServerPlayer player, byte[] raw) {
        // Replies are ignored unless they come from the current carrier while a request is
        // outstanding.
        if (!enabled()
                || key == null
                || pending == null
                || player != carrier
                || !isCurrentPlayer(player)) return;
        try {
            NetworkMessage.Response response = NetworkMessage.readResponse(key, raw);
            // A reply with a stale nonce or one that arrives late is dropped without changing the
            // status.
            if (!pending.equals(response.nonce())
                    || System.nanoTime() - lastRequest >= TIMEOUT) return;
            ScheduleSnapshot next = response.schedule();
            // After a restart, snapshot is null, so the persisted snapshot serves as the previous
            // one and identity is checked across restarts.
            ScheduleSnapshot previous = snapshot != null
                    ? snapshot
                    : QuestScheduleSavedData.get(player.server).schedule().networkSnapshot();
            if (!next.isCurrent() || !next.accepts(previous)) {
                // Throwing sends rejection through the catch below, which marks the schedule not
                // ready.
                throw new IOException("Outdated schedule or different network identity");
            }
            // This is computed before state is updated. Coming back from a not-ready state counts
            // as a change, so every player re-reconciles after an outage.
            boolean changed = !scheduleReady() || !next.equals(snapshot);
            pending = null;
            snapshot = next;
            lastSuccess = System.nanoTime();
            connectionStatus = "connected through Velocity";
            if (changed) {
                player.server.getPlayerList().getPlayers()
                        .forEach(STExtrasNetwork::queueQuestRefresh);
            }
            // The schedule is applied on every accepted reply, even when it has not changed.
            QuestScheduleService.applyNetworkSchedule(player.server, next);
        } catch (IOException | IllegalArgumentException exception) {
            // Clearing lastSuccess marks the schedule as not ready.
            lastSuccess = 0L;
            connectionStatus = "rejected schedule: " + exception.getMessage();
        }
    }

    private static boolean isCurrentPlayer(ServerPlayer player) {
        // Comparing by identity to the instance registered under the UUID rules out stale objects
        // left behind by a clone.
        return player != null
               && !player.hasDisconnected()
               && player.server.getPlayerList().getPlayer(player.getUUID()) == player;
    }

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

// Stand-in for the stextras-network proxy plugin (stubs/): sits on the player's connection and answers the backend's schedule requests, signed with its key file, from its schedule file.
package host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import dev.architectury.networking.NetworkManager;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import org.dorlanor.stextras.net.proxy.NetworkPayload;
import org.dorlanor.stextras.net.proxy.protocol.NetworkKey;
import org.dorlanor.stextras.net.proxy.protocol.NetworkMessage;
import org.dorlanor.stextras.net.proxy.protocol.ScheduleSnapshot;

public final class ProxyStandIn {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Whether the proxy runs; when off, requests pass through to the client and nobody answers. */
    static boolean on = true;

    private ProxyStandIn() {
    }

    /** The proxy's own folder: network.key and schedule.json. */
    static Path dir() {
        return Host.runDir().resolve("proxy");
    }

    /** The proxy's key, generated on first use as a proxy does. */
    static byte[] key() throws IOException {
        return NetworkKey.load(dir(), true);
    }

    static ScheduleSnapshot schedule() throws IOException {
        Path file = dir().resolve("schedule.json");
        if (!Files.exists(file)) throw new IOException("no schedule.json in " + dir());
        return GSON.fromJson(Files.readString(file), ScheduleSnapshot.class);
    }

    static void save(ScheduleSnapshot s) throws IOException {
        Files.createDirectories(dir());
        Files.writeString(dir().resolve("schedule.json"), GSON.toJson(s));
    }

    /** The schedule to answer with: moved to today's UTC day and week (a new revision) when its codes are older. */
    static ScheduleSnapshot current() throws IOException {
        ScheduleSnapshot s = schedule();
        if (!s.isCurrent()) {
            long day = LocalDate.now(ZoneOffset.UTC).toEpochDay();
            s = new ScheduleSnapshot(s.networkId(), s.revision() + 1, s.selectionSeed(), day, s.dailyCount(), s.dailyNonce(),
                    day / 7L, s.weeklyCount(), s.weeklyNonce());
            save(s);
        }
        return s;
    }

    /**
     * A payload the server sends on the player's connection. A schedule request is kept from the client and answered
     * client-to-server on the next tick; returns whether the proxy took the payload.
     */
    public static boolean take(ServerPlayer player, CustomPacketPayload payload) {
        if (!on || !(payload instanceof NetworkPayload request) || request.type() != NetworkPayload.REQUEST) return false;
        try {
            byte[] key = key();
            NetworkMessage.Request read = NetworkMessage.readRequest(key, request.data());
            byte[] response = NetworkMessage.response(key, read.nonce(), current());
            player.server.tell(() -> NetworkManager.sendToServer(new NetworkPayload(NetworkPayload.RESPONSE, response)));
        } catch (IOException | RuntimeException e) {
            Host.print("proxy", "dropped a schedule request: " + e.getMessage());
        }
        return true;
    }
}

/*
 * Exercises network mode, in which a proxy owns the shared quest schedule and the backend host
 * requests it. boot yields two outputs that test 1 compares: the standalone run's export, key copy
 * and quests, and the in-process host's status and quests after NetworkMode is switched on. Later
 * tests change the proxy's counts, key and schedule through host proxy commands and restart the
 * host, reading both the printed status lines and the player's active quest sets. The static host
 * carries through all four ordered tests, so each one starts from the revision and key the
 * previous one left.
 */
package org.dorlanor.stextras.net.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import host.TestHost;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.dorlanor.stextras.net.proxy.protocol.NetworkKey;
import org.dorlanor.stextras.net.proxy.protocol.NetworkMessage;
import org.dorlanor.stextras.net.proxy.protocol.ScheduleSnapshot;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Network mode as a new user sets it up: export in standalone mode (a first host process), give the proxy stand-in the
 * key and the schedule, turn NetworkMode on and start again (this process). The steps share one world, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetworkModeTest {
    @TempDir
    static Path run;
    static TestHost host;
    static String standalone;
    static String atStart;

    @BeforeAll
    static void boot() throws Exception {
        // The standalone process writes the exported schedule and the key, and its printed quests
        // are kept for comparison.
        standalone = TestHost.process(run, "op 4", "/stextras network export", "proxy key copy", "proxy schedule", "quests");
        Path config = run.resolve("config/stextras/general_config.json");
        // A plain text replace of the default false value turns network mode on for the next start
        // in the same directory.
        Files.writeString(config, Files.readString(config).replace("\"NetworkMode\": false", "\"NetworkMode\": true"));
        host = TestHost.start(run);
        atStart = host.run("op 4", "tick 3", "/stextras network status", "quests");
    }

    private static void assertHolds(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), line + " in\n" + out);
    }

    private static STExtrasQuestStorage quests() {
        return ((ISTExtrasQuests) host.host.player).stextras$getQuests();
    }

    /**
     * Keeps only the server quest lines of one category, so the two runs' lists compare directly
     * while other output that differs is ignored.
     */
    private static String serverLines(String out, String category) {
        return String.join("\n", out.lines().filter(l -> l.startsWith("[quests] server " + category)).toList());
    }

    @Test
    @Order(1)
    void afterTheStartTheStatusIsReadyWithTheRevisionAndTheQuestsAreTheExportedSchedules() {
        assertHolds(standalone, "Schedule exported to", "[proxy] key copied to config/stextras/key/network.key", "revision 0: daily count");
        assertHolds(atStart, "[command] [STExtras] connected through Velocity; ready=true; revision=0");
        assertEquals(serverLines(standalone, "DAILY"), serverLines(atStart, "DAILY"));
        assertEquals(serverLines(standalone, "WEEKLY"), serverLines(atStart, "WEEKLY"));
    }

    @Test
    @Order(2)
    void scheduleChangingCommandsAreRefusedAndTheQuestsFollowTheProxysCountsAndRolls() {
        // Each of the four schedule-changing commands is refused in network mode, with a message
        // that points to the proxy.
        String out = host.run("/stextras schedule roll daily", "/stextras schedule count set daily 3",
                "/stextras schedule master set true", "/stextras network export");
        assertHolds(out, "[error] [STExtras] Use /stextrasnetwork roll daily/weekly/both on the proxy.",
                "[error] [STExtras] Use /stextrasnetwork count daily/weekly <0..100> on the proxy.",
                "[error] [STExtras] Velocity owns the schedule in network mode.",
                "[error] [STExtras] Export the original schedule in standalone mode");

        // The proxy sets 2 daily and 1 weekly quest, and after the wait the player's active sets
        // match those counts.
        out = host.run("proxy count daily 2", "proxy count weekly 1", "wait 2100", "tick 3");
        assertEquals(2, quests().active(QuestCategory.DAILY).size());
        assertEquals(1, quests().active(QuestCategory.WEEKLY).size());
        // Rolling both keeps the counts; the revision, which started at 0, reads 3 after the
        // proxy's three changes.
        out = host.run("proxy roll both", "wait 2100", "tick 3", "/stextras network status", "/stextras schedule info");
        assertHolds(out, "revision=3", "ready=true", "daily count: 2", "weekly count: 1", "daily nonce: 2", "weekly nonce: 2", "master: false");
        assertEquals(2, quests().active(QuestCategory.DAILY).size());
        // the client holds the new quests too
        out = host.run("quests");
        for (var id : quests().active(QuestCategory.DAILY)) assertHolds(out, "client DAILY " + id + " ");
    }

    @Test
    @Order(3)
    void withAWrongKeyNothingIsAcceptedAndTheStatusIsNotReady() throws Exception {
        // Copied before the wrong key is set, so the set can be shown unchanged after the rejected
        // exchange.
        var before = java.util.Set.copyOf(quests().active(QuestCategory.DAILY));
        String out = host.run("proxy key wrong", "restart", "op 4", "tick 3", "/stextras network status", "/stextras schedule apply self");
        assertHolds(out, "[proxy] dropped a schedule request: Network key does not match", "ready=false; revision=none",
                "[error] [STExtras] The shared quest schedule is unavailable");
        // a response signed with the proxy's key is refused by the backend's key
        byte[] proxyKey = NetworkKey.load(run.resolve("proxy"), false);
        ScheduleSnapshot s = new com.google.gson.Gson().fromJson(Files.readString(run.resolve("proxy/schedule.json")), ScheduleSnapshot.class);
        NetworkManager.sendToServer(new NetworkPayload(NetworkPayload.RESPONSE, NetworkMessage.response(proxyKey, UUID.randomUUID(), s)));
        assertHolds(host.run("/stextras network status"), "rejected schedule: Network key does not match; ready=false; revision=none");
        assertEquals(before, java.util.Set.copyOf(quests().active(QuestCategory.DAILY)));

        // no key file at all: no request goes out
        Files.delete(run.resolve("config/stextras/key/network.key"));
        out = host.run("restart", "op 4", "tick 3", "/stextras network status");
        assertHolds(out, "missing or invalid config/stextras/key/network.key; ready=false");
        assertFalse(out.contains("[proxy]"), out);
    }

    @Test
    @Order(4)
    void anOlderRevisionOrASilentProxyLeavesTheScheduleNotReady() {
        // Copying the key again restores a matching pair, and after the restart the host is ready
        // at revision 3, the last revision accepted in test 2.
        String out = host.run("proxy key copy", "restart", "op 4", "tick 3", "/stextras network status");
        assertHolds(out, "connected through Velocity; ready=true; revision=3");
        // the proxy takes the exported file again: revision 0 after 3 is refused
        out = host.run("proxy schedule", "wait 2100", "tick 3", "/stextras network status");
        assertHolds(out, "rejected schedule: Outdated schedule or different network identity; ready=false; revision=3");

        // the rejected request stays pending; nobody answers (the proxy is off) and after 10 s it times out
        out = host.run("proxy off", "wait 10100", "/stextras network status", "/stextras schedule apply self");
        // The timeout leaves the schedule unavailable, so applying it to the player is refused.
        assertHolds(out, "proxy response timed out; ready=false", "[error] [STExtras] The shared quest schedule is unavailable");
    }
}

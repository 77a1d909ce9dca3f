/*
 * Checks the /stextras command tree by typing commands at one in-process host shared by the class,
 * asserting on the printed lines and, where it matters, on the server's saved quest schedule or an
 * exported file. Every test opens by setting a permission level with "op N", so none relies on the
 * level another test left behind. Expected error lines include the host's "<here>" marker, which
 * shows where parsing stopped. The network-mode test instead starts a separate JVM with its own
 * config folder, so that mode never reaches the shared host.
 */
package org.dorlanor.stextras.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.TestHost;
import java.nio.file.Files;
import java.nio.file.Path;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /stextras command tree typed at the example host; each test sets the permission level it needs. */
class CommandTreeTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void boot() {
        // Started without operator rights; each test sets the level it needs.
        host = TestHost.start(run);
    }

    static void has(String out, String... parts) {
        // Each part is checked on its own, and the supplier builds the failure message, with the
        // whole output, only when that part is missing.
        for (String part : parts) assertTrue(out.contains(part), () -> "missing '" + part + "' in:\n" + out);
    }

    static QuestSchedule schedule() {
        // Reads the live schedule from the server's saved data, so assertions see whatever the
        // commands just changed.
        return QuestScheduleSavedData.get(host.host.server).schedule();
    }

    @Test
    void countSetIsReadBackByGetAndInfo() {
        String out = host.run("op 3", "/stextras schedule count set daily 2", "/stextras schedule count get",
                "/stextras schedule count set both 1 4", "/stextras schedule info");
        // The weekly value is left open because at that moment it depends on what earlier tests
        // set.
        has(out, "schedule counts updated (daily: 2, weekly: ",
                "-- schedule counts --\n  daily: 2\n", "daily count: 1", "weekly count: 4");
        assertEquals(1, schedule().dailyCount);
        assertEquals(4, schedule().weeklyCount);
    }

    @Test
    void timeMasterAndRollFollowTheLiveSchedule() {
        String out = host.run("op 3", "/stextras schedule time weekly", "/stextras schedule master set false",
                "/stextras schedule master get", "/stextras schedule count set weekly 3", "/stextras schedule master set true");
        // With the master flag off, the count change is refused, and it is set back to true so
        // later tests can change counts.
        has(out, "weekly reset in ", "schedule master -> false", "[error] [STExtras] only the schedule master can change counts",
                "schedule master set -> true");
        // The nonce is read before the roll, which raises it by exactly one.
        int nonce = schedule().dailyNonce;
        has(host.run("/stextras schedule roll daily", "/stextras schedule info"), "schedule roll forced -> daily",
                "daily nonce: " + (nonce + 1));
    }

    @Test
    void applySelfAndAllReassignQuests() {
        // Level 2 is enough for applying to oneself; applying to all players needs 3 and reaches
        // the single player, Dev.
        has(host.run("op 2", "/stextras schedule apply self true"), "schedule applied Dev [reset=true]");
        has(host.run("op 3", "/stextras schedule apply all"), "schedule applied to players -> 1 [reset=false]");
    }

    @Test
    void exportWritesTheCurrentSchedule() throws Exception {
        String out = host.run("op 3", "/stextras network status", "/stextras network export");
        // This in-process host runs standalone, so the export is allowed and written under the run
        // folder.
        has(out, "[command] [STExtras] standalone", "Schedule exported to ");
        JsonObject json = JsonParser.parseString(Files.readString(
                run.resolve("config/stextras/network-schedule-export.json"))).getAsJsonObject();
        // The file is compared with the live schedule rather than fixed numbers, because other
        // tests change the counts.
        assertEquals(schedule().dailyCount, json.get("dailyCount").getAsInt(), json.toString());
        assertEquals(schedule().weeklyNonce, json.get("weeklyNonce").getAsInt(), json.toString());
    }

    @Test
    void debugCommandsReportPlayerAndRegistries() {
        // "menu" reports the menu open after open-bench, and "suggest" prints the tab completions
        // for the partial argument.
        String out = host.run("op 2", "/stextras debug open-bench", "menu", "/stextras debug check-effects Dev",
                "/stextras debug soulgrade-levels", "/stextras debug race starter tensura:saint",
                "/stextras debug race maxEvos tensura:human", "/stextras debug race starter tensura:nope",
                "suggest /stextras debug race maxEvos tensura:h", "/stextras debug check-lootr");
        has(out, "opened smithing bench for: Dev", "open menu: SmithingBenchMenu", "wisp mode: false",
                "-- soul grade levels --", "level 1: ", "starter race: tensura:human", "max evo Race1: tensura:saint",
                "max evo Element1: light", "unknown race id: tensura:nope", "suggestions: tensura:human", "lootr loaded: false");
    }

    @Test
    void elementalCommandsChangeTheSouls() {
        // Saint, awakened, soul grade 5 and every domination mastered meet the base requirements,
        // so the update can grant a first soul.
        host.run("op 2", "race tensura:saint", "awaken", "soulgrade 5", "master tensura:earth_domination tensura:flame_domination"
                + " tensura:spatial_domination tensura:water_domination tensura:wind_domination stextras:light_domination"
                + " stextras:darkness_domination");
        String out = host.run("/stextras player elementals clear", "/stextras debug elementals update",
                "/stextras debug elementals status", "/stextras player elementals mastery set light 500",
                "/stextras player elementals mastery add light 100000", "/stextras player elementals confirm true",
                "/stextras player elementals clear-unconfirmed", "/stextras debug elementals status Dev");
        // After adding 100,000 mastery and confirming, light moves from lesser to medium, whose
        // requirement is 175,000.
        has(out, "cleared elemental souls for: Dev", "changed: true", "element 1: light / lesser / mastery 0 / 100000",
                "base requirements met: true", "set mastery: 500", "added mastery: 100000",
                "no unconfirmed elements to clear", "confirmed: true", "light / medium / mastery 0 / 175000");
        out = host.run("/stextras player elementals clear", "/stextras player elementals add battle",
                "/stextras player elementals add fire greater", "/stextras debug elementals status");
        // Adding battle without a tier gives lesser; adding fire at greater then fails, leaving a
        // count of 1.
        has(out, "added element: battle tier: lesser", "[error] [STExtras] failed to add element: fire",
                "element count: 1");
        // a mob has no mastery to gain: a plain failure, not an internal error
        out = host.run("spawn tensura:goblin", "/stextras player elementals mastery add fire 5 @e[type=tensura:goblin,limit=1]");
        has(out, "[error] [STExtras] failed to add mastery to: fire");
    }

    @Test
    void missingGroupsAnswerFromTheirOperations() {
        String out = host.run("op 2", "/stextras required list 0", "/stextras quests reroll weekly", "/stextras quests list",
                "/stextras race-prestige completed", "/stextras race-prestige reopen tensura:human",
                "/stextras player skills admin-unlock tensura:x", "/stextras wiki");
        has(out, "stextras:required/first_steps: First Steps", "quests rerolled -> weekly Dev", "active: [",
                "races: none", "race not completed: tensura:human", "not admin-locked: tensura:x",
                "[error] No such command, or it is incomplete\n[error] stextras wiki<here>");
        // race data alone leaves the client's quests in place
        has(host.run("/stextras race-prestige sync", "client"), "sent race prestige data to: Dev", "[client] daily quests: active [");
    }

    @Test
    void lowerLevelsSeeNoHigherNodes() {
        // Commands above the current level fail at the node the level cannot see, and at level 0
        // "count get" still answers.
        String out = host.run("op 2", "/stextras schedule count set daily 5", "/stextras network status",
                "/stextras schedule apply all", "op 1", "/stextras debug check-lootr", "/stextras player elementals clear",
                "suggest /stextras ?", "op 0", "/stextras schedule count get");
        has(out, "[error] Bad or unknown argument\n[error] stextras schedule count <here>set daily 5",
                "[error] Bad or unknown argument\n[error] stextras <here>network status",
                "stextras schedule apply <here>all", "stextras <here>debug check-lootr",
                "stextras <here>player elementals clear", "suggestions: schedule wiki", "  daily: ");
        // The clear at level 1 must not have run.
        assertFalse(out.contains("[command] [STExtras] cleared"), out);
    }

    @Test
    void badArgumentsGetSyntaxErrors() {
        // Level 4 rules out permission errors, so each failure here comes from its arguments or,
        // for the console line, from the sender not being a player.
        String out = host.run("op 4", "/stextras", "/stextras schedule count set weekly -1",
                "/stextras schedule count set daily two", "/stextras schedule master set maybe", "/stextras schedule time monthly",
                "/stextras debug check-effects Nobody", "/stextras player elementals add fire lesser @e",
                "/stextras player elementals add wood", "/stextras player elementals add fire none",
                "/stextras player elementals mastery add fire 0", "console /stextras schedule apply self");
        has(out, "[error] No such command, or it is incomplete\n[error] stextras<here>",
                "[error] Must be at least 0, got -1\n[error] stextras schedule count set weekly <here>-1",
                "[error] Missing whole number\n", "'maybe' is not true or false",
                "[error] Bad or unknown argument\n[error] stextras schedule time <here>monthly", "[error] No matching player",
                "This needs one entity, but the selector can match several",
                "unknown element: wood", "invalid soul tier: none", "Must be at least 1, got 0",
                "[error] Only a player can run this command");
    }

    @Test
    void networkModeRefusesScheduleChanges() throws Exception {
        // A separate run folder with network mode on, written before the process starts.
        Path dir = run.resolve("network");
        Files.createDirectories(dir.resolve("config/stextras"));
        Files.writeString(dir.resolve("config/stextras/general_config.json"), "{\"NetworkMode\": true}");
        // A fresh JVM, so network mode never reaches the host shared by the other tests.
        String out = TestHost.process(dir, "op 3", "/stextras network status", "/stextras network export",
                "/stextras schedule count set daily 2", "/stextras schedule master set true", "/stextras schedule roll both",
                "/stextras schedule apply self");
        // No network.key is present in the new folder, so status reports ready=false, and each
        // schedule change is refused with a pointer to the proxy.
        has(out, "missing or invalid config/stextras/key/network.key; ready=false",
                "Export the original schedule in standalone mode", "Use /stextrasnetwork count daily/weekly <0..100> on the proxy.",
                "Velocity owns the schedule in network mode.", "Use /stextrasnetwork roll daily/weekly/both on the proxy.",
                "The shared quest schedule is unavailable");
        // The refused export leaves no file behind.
        assertFalse(Files.exists(dir.resolve("config/stextras/network-schedule-export.json")));
    }
}

/*
 * Checks that a player's soul grade, reincarnation essence, elemental souls and quests are kept
 * and shown on the client side through relogs, respawns, restarts, dimension changes and another
 * default locale. It also checks the change events and the version check on join. Each test sends
 * script lines to one TestHost shared by the class and searches the text host.run returns, where
 * "[client]" lines report the client side's data. Since state carries over between tests, each
 * test sets the values it relies on first.
 */
package org.dorlanor.stextras.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestHost;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerDataTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void boot() {
        host = TestHost.start(run);
    }

    /**
     * Each line only has to occur somewhere in out, in any order; a failure shows the missing line
     * with the whole output.
     */
    private static void assertHolds(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), line + " in\n" + out);
    }

    @Test
    void soulGradeEssenceSoulsAndQuestsSurviveRelogRespawnAndRestart() {
        // The reset comes before the values are set, so the held lines below match exactly
        // whatever earlier tests left.
        host.run("op 4", "/stextras player reset", "/stextras player elementals add fire", "essence 500", "soulgrade 3",
                "/stextras required apply");
        String[] held = {"[client] soul grade: 3", "[client] reincarnation essence: 500", "[client] souls: fire lesser (mastery 0)",
                "[client] required quests: active [stextras:required/first_steps (0)]"};
        // Ending each run with "client" prints the client side's view after that step, so the same
        // four lines must hold after all three.
        assertHolds(host.run("relog", "client"), held);
        assertHolds(host.run("respawn", "client"), held);
        assertHolds(host.run("restart", "client"), held);
        assertEquals(3, STExtarsStorage.Player.getSoulGrade(host.host.player));
        assertEquals(500, STExtarsStorage.Player.getReincarnationEssence(host.host.player));
        assertTrue(STExtarsStorage.elementalSouls(host.host.player).hasElementalSouls());
    }

    @Test
    void questsHoldUnderAnotherDefaultLocale() {
        host.run("op 4", "/stextras required apply");
        String required = "[client] required quests: active [stextras:required/first_steps (0)]";
        Locale before = Locale.getDefault();
        // Under tr-TR, String.toLowerCase without a locale turns "I" into a dotless i, so text
        // lowercased with the default locale comes out differently.
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try {
            // the client half takes every category, and the player is saved, under a locale with other lower cases
            assertHolds(host.run("relog", "client"), required);
            // Leaving inside the try makes the save happen under tr-TR, and the finally restores
            // the locale even if an assertion fails.
            host.host.leave();
        } finally {
            Locale.setDefault(before);
        }
        // The rejoin loads, under the usual locale, what was saved under tr-TR, and the quest must
        // still read back.
        host.host.join();
        assertHolds(host.run("client"), required);
    }

    @Test
    void theClientHalfHoldsEachChange() {
        host.run("op 4", "/stextras player reset");
        assertHolds(host.run("essence 120", "client"), "[client] reincarnation essence: 120");
        assertHolds(host.run("soulgrade 2", "client"), "[client] soul grade: 2");
        assertHolds(host.run("/stextras player elementals add water", "client"), "[client] souls: water lesser (mastery 0)");
        // a new client player in another dimension gets everything again, quests included
        assertHolds(host.run("dimension minecraft:the_nether", "client"), "[client] soul grade: 2", "[client] reincarnation essence: 120",
                "[client] souls: water lesser", "[client] daily quests: active [");
        assertHolds(host.run("/stextras player reset", "client"), "[client] soul grade: 0", "[client] reincarnation essence: 0",
                "[client] souls: none");
        // Back to the overworld, since the shared host keeps the dimension for later tests.
        host.run("dimension minecraft:overworld");
    }

    @Test
    void soulGradeAndEssenceEventsFireOnlyOnAStoredChange() {
        host.run("essence 0", "soulgrade 0");
        List<String> fired = new ArrayList<>();
        STPlayerEvents.SOUL_GRADE_CHANGED.register((p, before, after) -> fired.add("grade " + before + ">" + after));
        STPlayerEvents.REINCARNATION_ESSENCE_CHANGED.register((p, before, after) -> fired.add("essence " + before + ">" + after));
        // Trace: 4 from 0 fires "grade 0>4", 4 again fires nothing, and -3 is stored as 0 and
        // fires "grade 4>0". Essence goes 0>90, then nothing, then 90>0 the same way.
        host.run("soulgrade 4", "soulgrade 4", "soulgrade -3", "essence 90", "essence 90", "essence -1");
        assertEquals(List.of("grade 0>4", "grade 4>0", "essence 0>90", "essence 90>0"), fired);
    }

    @Test
    void aDedicatedServerDisconnectsAClientOfAnotherVersion() {
        String out = host.run("dedicated", "tick 3", "relog-version 2.1.4", "tick 3");
        assertFalse(out.contains("[disconnect]"), out);
        assertHolds(host.run("relog-version 1.0.0", "tick"),
                "[disconnect] STExtras version mismatch: the server runs 2.1.4, you have 1.0.0.");
        // With dedicated set to false, the same old client stays connected, so the check only runs
        // on a dedicated server.
        out = host.run("dedicated false", "relog-version 1.0.0", "tick 3");
        assertFalse(out.contains("[disconnect]"), out);
    }

    @Test
    void theVersionCheckFollowsItsConfig(@TempDir Path silent, @TempDir Path off) throws IOException {
        Files.createDirectories(silent.resolve("config/stextras"));
        Files.writeString(silent.resolve("config/stextras/general_config.json"), "{\"versionCheckTimeOut\": 0}");
        // With a timeout of 0 the player is disconnected with a message that names only the
        // server's version.
        assertHolds(TestHost.process(silent, "dedicated", "tick"), "[disconnect] This server requires STExtras 2.1.4.");
        Files.createDirectories(off.resolve("config/stextras"));
        Files.writeString(off.resolve("config/stextras/general_config.json"), "{\"versionControl\": false}");
        String out = TestHost.process(off, "dedicated", "relog-version 1.0.0", "tick 3");
        assertTrue(out.contains("[host] dedicated server started"), out);
        assertFalse(out.contains("[disconnect]"), out);
    }
}

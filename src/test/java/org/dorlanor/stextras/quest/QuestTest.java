/*
 * Runs the quest system in one world through the host: assignment at join, loading of quest files,
 * kill progress and rewards, and the daily roll. boot copies everything written to System.err into
 * log before the host starts, so test 2 can check the loader's lines written during start. The
 * ordered tests build on each other: test 3's five zombie kills still show as First Steps 5/20
 * after test 4's restart.
 */
package org.dorlanor.stextras.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestHost;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The quest jobs through the example host; the steps share one world, in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuestTest {
    @TempDir
    static Path run;
    static TestHost host;
    /**
     * Filled only by the stream that boot installs, and read as a whole by test 2.
     */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static String atJoin;

    @BeforeAll
    static void boot() {
        PrintStream err = System.err;
        // Each byte goes both to the previous stderr and to log; the true flag makes the wrapping
        // stream flush on println.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                log.write(b);
            }
        }, true));
        host = TestHost.start(run);
        // The quests output at join, kept for test 1.
        atJoin = host.run("quests");
    }

    private static void assertHolds(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), line + " in\n" + out);
    }

    private static STExtrasQuestStorage quests() {
        return ((ISTExtrasQuests) host.host.player).stextras$getQuests();
    }

    @Test
    @Order(1)
    void aNewPlayerGetsRequiredRepeatableDailyAndWeeklyQuestsAndTheClientHoldsThem() {
        assertHolds(atJoin, "server REQUIRED stextras:required/first_steps First Steps 0/20",
                "server REPEATABLE stextras:repeatable/zombie_cull Zombie Cull 0/5",
                "client REQUIRED stextras:required/first_steps First Steps 0/20",
                "client REPEATABLE stextras:repeatable/pack_hunt Pack Hunt 0/10",
                "server DAILY stextras:daily/", "server WEEKLY stextras:weekly/", "client DAILY stextras:daily/");
        // seasoned_hunter needs soul grade stage 1; the other levels' required quests wait for their prestige
        assertFalse(atJoin.contains("seasoned_hunter") || atJoin.contains("required/ifrit"), atJoin);
        // the client's definitions are the synced ones, not the server's map
        assertTrue(QuestRegistry.INSTANCE.allClient().size() < QuestRegistry.INSTANCE.all().size());
        // For each active quest, the client's synced definition has the same name as the server's.
        for (ResourceLocation id : quests().activeAll()) assertEquals(QuestRegistry.INSTANCE.byId(id).name, QuestRegistry.INSTANCE.byIdClient(id).name);
    }

    @Test
    @Order(2)
    void aQuestFileWithAMistakeIsSkippedWithALogLineWhileTheOthersLoad() {
        assertNull(QuestRegistry.INSTANCE.byId(ResourceLocation.parse("stextras:daily/broken")));
        // The broken daily file is absent while the other three dailies load, 44 quests in all,
        // and the log names both facts.
        assertEquals(3, QuestRegistry.INSTANCE.byCategory(QuestCategory.DAILY).size());
        assertEquals(44, QuestRegistry.INSTANCE.all().size());
        assertHolds(log.toString(), "Failed to load QuestDefinition stextras:daily/broken", "Loaded 44 quests");
    }

    @Test
    @Order(3)
    void killsAdvanceTheQuestsTheyMatchAndACompletedQuestGrantsItsRewards() {
        // a creature, a monster of another type and a kill that is not the player's
        host.run("spawn minecraft:pig", "kill minecraft:pig", "spawn minecraft:skeleton", "kill minecraft:skeleton", "spawn minecraft:zombie");
        // Kills every other living entity directly rather than by the player, including the zombie
        // just spawned. Of these kills only one counts, toward Pack Hunt; none counts toward First
        // Steps or Zombie Cull, and no reward is paid.
        for (Entity e : host.host.player.level().getAllEntities()) if (e instanceof LivingEntity z && z.isAlive() && z != host.host.player) z.kill();
        assertHolds(host.run("quests"), "server essence 0, experience 0, items []", "First Steps 0/20", "Zombie Cull 0/5", "Pack Hunt 1/10");

        // Five player kills take Zombie Cull to 5/5, which completes it and pays essence 2 and
        // experience 20. They also add 5 to First Steps (5/20) and to Pack Hunt (1 to 6/10), on
        // both server and client.
        String out = host.run("spawn minecraft:zombie", "spawn minecraft:zombie", "spawn minecraft:zombie", "spawn minecraft:zombie",
                "spawn minecraft:zombie", "kill minecraft:zombie", "quests");
        assertHolds(out, "[host] Dev killed 5", "[chat] Quest completed: Zombie Cull", "server essence 2, experience 20, items []",
                "server REQUIRED stextras:required/first_steps First Steps 5/20", "server REPEATABLE stextras:repeatable/pack_hunt Pack Hunt 6/10",
                "server REPEATABLE stextras:repeatable/zombie_cull completed",
                "client REQUIRED stextras:required/first_steps First Steps 5/20", "client REPEATABLE stextras:repeatable/zombie_cull completed");
        assertFalse(out.contains("Quest completed: First Steps"), out);
        // on its cooldown the repeatable quest stays completed through a relog
        out = host.run("relog", "quests");
        assertHolds(out, "server REPEATABLE stextras:repeatable/zombie_cull completed", "First Steps 5/20");
        assertFalse(out.contains("Zombie Cull 0/5"), out);
    }

    @Test
    @Order(4)
    void aNewUtcDayRollsNewDailyQuests() {
        // The first active daily is marked completed straight in storage, not through kills.
        ResourceLocation daily = quests().active(QuestCategory.DAILY).iterator().next();
        quests().markCompleted(daily);
        // the same day keeps a completed daily completed
        assertHolds(host.run("tick 600", "quests"), "server DAILY " + daily + " completed", "client DAILY " + daily + " completed");

        // After questday -1 and more ticks, the completed daily is gone, no daily stays completed,
        // and every new active daily shows on the client at 0 progress.
        String out = host.run("questday -1", "tick 600", "quests");
        assertFalse(out.contains("DAILY " + daily + " completed"), out);
        assertTrue(quests().completed(QuestCategory.DAILY).isEmpty());
        assertFalse(quests().active(QuestCategory.DAILY).isEmpty());
        for (ResourceLocation id : quests().active(QuestCategory.DAILY)) assertHolds(out, "client DAILY " + id + " ", "0/");
        // Today's UTC code must be both in the world's schedule saved data and in the player's
        // last applied day.
        long today = QuestScheduleService.currentDailyCodeUtc();
        assertEquals(today, QuestScheduleSavedData.get(host.host.server).schedule().dailyCode);
        assertEquals(today, quests().getLastDailyApplied());
        // kept in the world's saved data across a restart
        host.run("restart");
        assertEquals(today, QuestScheduleSavedData.get(host.host.server).schedule().dailyCode);
        assertHolds(host.run("quests"), "First Steps 5/20");
    }
}

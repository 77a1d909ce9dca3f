/*
 * Takes one player from a max evolution, through a refused scroll use, to two prestiges, in @Order
 * sequence on one shared TestHost. Each test therefore starts from the race, quests, essence and
 * reset count the previous one left. The helpers read the server player's quest storage and
 * Tensura's reset counter, and useScroll gives and uses a reset scroll, whose output and effects
 * show whether the player qualified. Tests that change the static PrestigeUtils.CONFIG_PRESTIGE
 * put the old value back in a finally block.
 */
package org.dorlanor.stextras.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestHost;
import io.github.manasmods.tensura.storage.TensuraStorages;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** One player's road through prestige, in the order a user takes it (each test builds on the one before). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PrestigeTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void boot() {
        host = TestHost.start(run);
    }

    static ServerPlayer player() {
        return host.host.player;
    }

    static STExtrasQuestStorage quests() {
        // The player is cast to ISTExtrasQuests to reach the quest storage; a player not
        // implementing it would throw ClassCastException.
        return ((ISTExtrasQuests) player()).stextras$getQuests();
    }

    /**
     * A plain race reset leaves this counter unchanged while a prestige raises it, which is how
     * the tests tell the two apart.
     */
    static int resets() {
        return TensuraStorages.getPlayerDataFrom(player()).getResetCounter();
    }

    static String useScroll() {
        return host.run("give tensura:reset_scroll", "use tensura:reset_scroll");
    }

    @Test
    @Order(1)
    void maxEvolutionAssignsTheRacePrestigeQuests() {
        host.run("race tensura:human", "evolve tensura:enlightened_human");
        assertTrue(quests().active(QuestCategory.RACE_PRESTIGE).isEmpty());
        // enlightened_human assigned nothing, and saint, the max evolution, assigns exactly these
        // three.
        host.run("evolve tensura:saint");
        assertEquals(Set.of(id("race_prestige/saint/purge_undead"), id("race_prestige/saint/light_mastery"), id("race_prestige/saint/orc_disaster")),
                quests().active(QuestCategory.RACE_PRESTIGE));
    }

    @Test
    @Order(2)
    void aPlayerMissingARequirementIsRefused() {
        // a new player's required quest (First Steps) is open and no boss is killed: the scroll only resets race and skills
        host.run("awaken", "essence 500", "op 4", "/stextras required apply");
        assertEquals(Set.of(id("required/first_steps")), quests().active(QuestCategory.REQUIRED));
        // Refused: the output shows only a race reset, the counter stays 0, and the grade and the
        // 500 essence are untouched.
        String out = useScroll();
        assertTrue(out.contains("Your race was reset"), out);
        assertFalse(out.contains("fully reset"), out);
        assertEquals(0, resets());
        assertEquals(0, STExtarsStorage.Player.getSoulGrade(player()));
        assertEquals(500, STExtarsStorage.Player.getReincarnationEssence(player()));

        host.run("race tensura:saint", "spawn tensura:orc_disaster", "kill tensura:orc_disaster", "essence 500");
        assertFalse(PrestigeUtils.canPrestige(player()), "a required quest is open");
        host.run(zombies(20));
        host.run("essence 500");
        assertTrue(PrestigeUtils.canPrestige(player()), "the required quest was done by the kills");
        // 499 is one short of the 500 needed at soul grade 0; each check below breaks one
        // condition and then restores it.
        host.run("essence 499");
        assertFalse(PrestigeUtils.canPrestige(player()), "essence short");
        host.run("essence 500", "race tensura:enlightened_human");
        assertFalse(PrestigeUtils.canPrestige(player()), "not max evolution");
        host.run("race tensura:saint");
        // Clears the True Hero flag straight in Tensura's storage so the player counts as not
        // awakened.
        TensuraStorages.getExistenceFrom(player()).setTrueHero(false);
        assertFalse(PrestigeUtils.canPrestige(player()), "not awakened");
        host.run("awaken demonlord");
        assertTrue(PrestigeUtils.canPrestige(player()), "a True Demon Lord is awakened too");
    }

    @Test
    @Order(3)
    void aQualifiedPlayerPrestiges() {
        // The salts are read before the scroll so each can be checked for a rise of exactly one.
        int daily = quests().getDailyRerollSalt();
        int weekly = quests().getWeeklyRerollSalt();
        String out = useScroll();
        assertTrue(out.contains("fully reset (resets: 1)"), out);
        assertEquals(1, resets());
        // Trace: grade 0 with no race prestige done goes to 0 + 1 = 1, and the 500 essence ends at
        // 0.
        assertEquals(1, STExtarsStorage.Player.getSoulGrade(player()), "no race prestige done: soul grade + 1");
        assertEquals(0, STExtarsStorage.Player.getReincarnationEssence(player()));
        assertEquals(daily + 1, quests().getDailyRerollSalt(), "BOTH re-rolls daily");
        assertEquals(weekly + 1, quests().getWeeklyRerollSalt(), "BOTH re-rolls weekly");
        // With orc_disaster as the new open required quest, canPrestige is false again right away.
        assertEquals(Set.of(id("required/orc_disaster")), quests().active(QuestCategory.REQUIRED));
        assertFalse(PrestigeUtils.canPrestige(player()));
    }

    @Test
    @Order(4)
    void aCompletedRacePrestigeGivesItsRewardInsteadOfTheGrade() {
        // The padded lower-case value still acts as daily mode below, so the setting is read
        // ignoring surrounding spaces and case.
        PrestigeUtils.CONFIG_PRESTIGE.prestigeQuestRerollMode = " daily ";
        try {
            // These steps and the 30 zombie kills that follow clear the saint's race prestige
            // quests, which the empty active list below confirms.
            host.run("race tensura:saint", "awaken", "spawn tensura:orc_disaster", "kill tensura:orc_disaster",
                    "master stextras:light_manipulation");
            host.run(zombies(30));
            // 625 is the cost at soul grade 1, as the cost checks in the last test show; the
            // prestige output only serves as the failure message.
            String status = host.run("essence 625", "prestige");
            assertTrue(quests().active(QuestCategory.RACE_PRESTIGE).isEmpty(), status);
            int daily = quests().getDailyRerollSalt();
            int weekly = quests().getWeeklyRerollSalt();

            String out = useScroll();
            assertTrue(out.contains("fully reset (resets: 2)"), out);
            assertTrue(quests().hasCompletedRace(ResourceLocation.parse("tensura:saint")));
            // Grade 1 plus the saint's reward of 2 gives 3, with no extra + 1.
            assertEquals(1 + 2, STExtarsStorage.Player.getSoulGrade(player()), "the saint's reward, no + 1");
            assertEquals(daily + 1, quests().getDailyRerollSalt());
            assertEquals(weekly, quests().getWeeklyRerollSalt(), "mode daily leaves weekly quests");
            assertEquals(Set.of(id("required/ifrit")), quests().active(QuestCategory.REQUIRED));
        } finally {
            PrestigeUtils.CONFIG_PRESTIGE.prestigeQuestRerollMode = "BOTH";
        }
    }

    @Test
    @Order(5)
    void essenceCostsAndBossKillRules() {
        // Pinned points of the cost curve; -1 costs the same 500 that
        // aPlayerMissingARequirementIsRefused needed at grade 0.
        assertEquals(500, PrestigeUtils.getReincarnationEssenceCost(-1));
        assertEquals(625, PrestigeUtils.getReincarnationEssenceCost(1));
        assertEquals(23000, PrestigeUtils.getReincarnationEssenceCost(20));
        assertEquals(25750, PrestigeUtils.getReincarnationEssenceCost(21));
        assertEquals(28850, PrestigeUtils.getReincarnationEssenceCost(22));

        // orc_disaster killed twice, ifrit never: each boss counts once unless repeats are allowed
        assertEquals(1, PrestigeUtils.getBossKillCount(player()));
        assertEquals(1, PrestigeUtils.requiredBossKills(0));
        assertEquals(2, PrestigeUtils.requiredBossKills(4), "two valid bosses at most");
        PrestigeUtils.CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills = true;
        try {
            assertEquals(2, PrestigeUtils.getBossKillCount(player()));
            // With repeats allowed the count is no longer held to 2: 4 gives 3 and 100 gives 15,
            // and orc_disaster's two kills both count.
            assertEquals(3, PrestigeUtils.requiredBossKills(4));
            assertEquals(15, PrestigeUtils.requiredBossKills(100));
        } finally {
            PrestigeUtils.CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills = false;
        }
    }

    /** Spawns n zombies, then the player kills them. */
    static String[] zombies(int n) {
        // All n spawns come before a single kill line, and the array goes straight into host.run's
        // varargs.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < n; i++) lines.add("spawn minecraft:zombie");
        lines.add("kill minecraft:zombie");
        return lines.toArray(String[]::new);
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("stextras", path);
    }
}

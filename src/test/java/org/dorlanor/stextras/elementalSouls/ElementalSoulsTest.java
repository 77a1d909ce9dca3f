/*
 * Drives elemental souls through host commands, then checks the printed output and the player's
 * soul storage. Tests 1 to 4 and 9 follow the host player's souls through requirements, award,
 * confirmation, mastery and reroll, and later tests read the state earlier ones left, so the
 * @Order values must stay in sequence. Tests 5 to 8 join other players for the combat, haki and
 * skill cost rules. Test 10 starts a separate process in a subdirectory with the feature off. The
 * static host and temp directory come from boot, which runs once for the whole class.
 */
package org.dorlanor.stextras.elementalSouls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestHost;
import io.github.manasmods.tensura.storage.TensuraStorages;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;
import org.dorlanor.stextras.utils.TextUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Elemental souls as a user meets them: Dev's road in order (each test builds on the one before), other players for combat. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ElementalSoulsTest {
    /**
     * A single host command that masters all seven domination skills that the status reports as
     * missing; tests 1 and 10 use it.
     */
    static final String DOMINATIONS = "master tensura:earth_domination tensura:flame_domination tensura:spatial_domination"
            + " tensura:water_domination tensura:wind_domination stextras:light_domination stextras:darkness_domination";
    /**
     * Debug command whose output holds the requirement flags and counts that tests 1 to 3 match.
     */
    static final String STATUS = "/stextras debug elementals status";
    /**
     * Static, because the ordered tests share one world for the whole class.
     */
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void boot() {
        // Runs once before any test, raising the host player to op level 4 ahead of the /stextras
        // commands the tests send.
        host = TestHost.start(run);
        host.run("op 4");
    }

    /**
     * Reads the soul storage of the host's own player, the player that most tests advance.
     */
    static STExtrasElementalSoulStorage souls() {
        return STExtarsStorage.elementalSouls(host.host.player);
    }

    static List<ElementalSoulType> types() {
        return souls().getElementalSouls().stream().map(ElementalSoulEntry::getType).toList();
    }

    /**
     * orElseThrow makes a test fail at once if the Dark soul, the race soul awarded in test 2, is
     * missing.
     */
    static ElementalSoulEntry dark() {
        return souls().getElementalSoul(ElementalSoulType.DARK).orElseThrow();
    }

    /** The soul grade that reaches the level. */
    static String soulGrade(int level) {
        // The thresholds list is indexed from zero, so level 1 reads get(0) and level 3 reads
        // get(2); the result is the host command that sets the soul grade to that threshold.
        return "soulgrade " + STExtarsStorage.Player.getSoulGradeLevelThresholds().get(level - 1);
    }

    /**
     * Award and evolution messages arrive in small caps, so expected text is converted the same
     * way before each contains check.
     */
    static String caps(String text) {
        return TextUtil.toSmallCaps(text);
    }

    @Test
    @Order(1)
    void aPlayerWhoMissesARequirementGetsNoSoulAndTheStatusSaysWhich() {
        // As a plain slime, none of the three flags holds, and all seven dominations are reported
        // missing.
        String out = host.run("race tensura:slime", STATUS);
        assertTrue(out.contains("max evo: false") && out.contains("awakened: false") && out.contains("dominations mastered: false"), out);
        assertTrue(out.contains("missing dominations: [tensura:earth_domination, tensura:flame_domination, tensura:spatial_domination,"
                + " tensura:water_domination, tensura:wind_domination, stextras:light_domination, stextras:darkness_domination]"), out);
        // Awakening, soul grade 3 and the dominations turn those three flags true, but without max
        // evolution the base requirements stay unmet and no element is given.
        out = host.run("awaken", soulGrade(3), DOMINATIONS, STATUS);
        assertTrue(out.contains("max evo: false") && out.contains("awakened: true") && out.contains("dominations mastered: true"), out);
        assertTrue(out.contains("base requirements met: false") && out.contains("element count: 0"), out);
        assertFalse(out.contains(caps("You awakened")), out);
    }

    @Test
    @Order(2)
    void meetingTheRequirementsAwardsTheRaceSoulThenASecondBySoulGrade() {
        // The soul grade drops to 0 before god_slime is reached, so max evolution alone is tested:
        // the base requirements are met, but the first element waits for soul grade level 1.
        String out = host.run("soulgrade 0", "evolve tensura:demon_slime", "evolve tensura:god_slime", STATUS);
        assertTrue(out.contains("base requirements met: true") && out.contains("can have first element: false"), out);
        assertFalse(souls().hasElementalSouls());

        out = host.run(soulGrade(1));
        assertTrue(out.contains(caps("You awakened Dark elemental soul.")), out);
        assertEquals(1, souls().getElementalSouls().size());

        // Level 3 adds a second soul at index 1, a Lesser soul of a type other than Dark.
        out = host.run(soulGrade(3));
        assertTrue(out.contains(caps("You awakened a second element: ")), out);
        assertEquals(2, souls().getElementalSouls().size());
        assertEquals(ElementalSoulTier.LESSER, souls().getElementalSouls().get(1).getTier());
        assertNotEquals(ElementalSoulType.DARK, souls().getElementalSouls().get(1).getType());
    }

    @Test
    @Order(3)
    void confirmingLocksTheSoulsThroughARaceChange() {
        // unconfirmed souls are cleared by an evolution, then rolled again at max evolution
        host.run("race tensura:slime", "evolve tensura:demon_slime");
        assertFalse(souls().hasElementalSouls());
        host.run("evolve tensura:god_slime");
        // Holds the two rolled types so they can be compared after the confirmed race changes.
        List<ElementalSoulType> rolled = types();
        assertEquals(2, rolled.size());

        // Clicking the lock on the elemental screen is what sets the confirmed flag.
        String out = host.run("open elemental", "click skill_lock_lock", STATUS);
        assertTrue(out.contains("confirmed: true"), out);
        // This is the same slime to demon_slime path that cleared the souls above; once the souls
        // are confirmed, list equality shows the same types in the same order.
        host.run("race tensura:slime", "evolve tensura:demon_slime", "race tensura:god_slime");
        assertEquals(rolled, types());
        assertTrue(souls().isConfirmed());
    }

    @Test
    @Order(4)
    void killingTensuraEntitiesAddsMasteryAndASoulEvolvesAtItsCap() {
        // A goblin kill adds 1 mastery; the zombie, which is not a tensura entity, adds none.
        host.run("spawn tensura:goblin", "attack tensura:goblin dark 1000");
        assertEquals(1, dark().getMastery());
        host.run("spawn minecraft:zombie", "attack minecraft:zombie dark 1000");
        assertEquals(1, dark().getMastery(), "not a tensura entity");
        // the first boss also completes the elemental quest (its reward is mastery); the second gives the boss mastery alone
        host.run("spawn tensura:ifrit", "attack tensura:ifrit dark 1000");
        // before is taken after the first ifrit, so the quest reward is left out and the
        // difference of 10 is the boss mastery alone.
        int before = dark().getMastery();
        host.run("spawn tensura:ifrit", "attack tensura:ifrit dark 1000");
        assertEquals(before + 10, dark().getMastery());

        // At soul grade 0 the goblin kill adds nothing.
        host.run("soulgrade 0", "spawn tensura:goblin", "attack tensura:goblin dark 1000");
        assertEquals(before + 10, dark().getMastery(), "soul grade level below the tier");

        // Setting 99999 and adding the goblin's 1 gives 100000, yet the soul stays Lesser at soul
        // grade level 1; at level 2 the next kill evolves it to Medium and mastery restarts at 0.
        host.run(soulGrade(1), "/stextras player elementals mastery set dark 99999", "spawn tensura:goblin", "attack tensura:goblin dark 1000");
        assertEquals(ElementalSoulTier.LESSER, dark().getTier(), "the next tier needs soul grade level 2");
        assertEquals(100000, dark().getMastery());
        String out = host.run(soulGrade(2), "spawn tensura:goblin", "attack tensura:goblin dark 1000");
        assertTrue(out.contains(caps("evolved to Medium.")), out);
        assertEquals(ElementalSoulTier.MEDIUM, dark().getTier());
        assertEquals(0, dark().getMastery());
    }

    @Test
    @Order(5)
    void anElementalAttackBetweenPlayersFollowsTheCombatRules() {
        // From here each test joins new players and gives them souls by command, so the host
        // player's souls stay as earlier tests left them for test 9.
        host.run("join Steve", "join Alex", "/stextras player elementals add earth lesser Steve", "/stextras player elementals add fire lesser Alex");
        // earth: 2 + 2 x 1.5 from Steve's soul, halved by Alex's fire soul
        assertTrue(host.run("as Steve attack Alex earth 2").contains("health 20.0 -> 17.5"));
        // Alex's fire soul is weak to water
        assertTrue(host.run("as Steve attack Alex water 2").contains("health 17.5 -> 13.5"));
        // Alex holds fire and Steve does not
        assertTrue(host.run("as Steve attack Alex fire 2").contains("no damage"));
        // melee 4 plus an earth hit of 25% (halved)
        assertTrue(host.run("as Steve attack Alex melee 4").contains("health 13.5 -> 9.0"));
        // fire at least 4.5 x base from Steve's High soul, halved by Alex's lower fire soul
        String out = host.run("/stextras player elementals add fire high Steve", "as Steve attack Alex fire 2");
        // Steve's High fire soul is added on top of his earth soul, and the hit takes Alex from
        // 9.0 to 4.5.
        assertTrue(out.contains("health 9.0 -> 4.5"), out);
    }

    @Test
    @Order(6)
    void soulTiersPierceResistanceNullificationSeveranceAndJamming() {
        // Rin learns spatial resistance, and Kai's souls are cleared before each new tier so that
        // only one spatial soul counts at a time.
        host.run("join Kai", "join Rin", "as Rin skill learn tensura:spatial_attack_resistance", "/stextras player elementals add spatial lesser Kai");
        assertTrue(host.run("as Kai attack Rin space 4").contains("health 20.0 -> 15.0"), "Lesser: resisted");
        host.run("/stextras player elementals clear Kai", "/stextras player elementals add spatial medium Kai");
        assertTrue(host.run("as Kai attack Rin space 1").contains("health 15.0 -> 12.0"), "Medium: resistance pierced");
        host.run("as Rin skill learn tensura:spatial_attack_nullification", "/stextras player elementals clear Kai", "/stextras player elementals add spatial grand Kai");
        assertTrue(host.run("as Kai attack Rin space 1").contains("no damage"), "Grand: nullified");
        // Severance is read before the Supreme hit so the hit can be shown to leave it unchanged.
        double severance = TensuraStorages.getExistenceFrom(player("Rin")).getSeverance();
        host.run("/stextras player elementals clear Kai", "/stextras player elementals add spatial supreme Kai");
        assertTrue(host.run("as Kai attack Rin space 1").contains("health 12.0 -> 5.0"), "Supreme: nullification pierced");
        assertEquals(severance, TensuraStorages.getExistenceFrom(player("Rin")).getSeverance(), "Supreme: no severance");

        // Mia gets magic interference 0.5. The Grand fire soul lets 2.75 through (20.0 to 17.25);
        // after the clear, the Supreme fire soul deals 6 (17.25 to 11.25).
        host.run("join Mia", "attribute Mia magic_interference 0.5", "/stextras player elementals add fire grand Kai");
        assertTrue(host.run("as Kai attack Mia fire 1").contains("health 20.0 -> 17.25"), "jammed by half");
        host.run("/stextras player elementals clear Kai", "/stextras player elementals add fire supreme Kai");
        assertTrue(host.run("as Kai attack Mia fire 1").contains("health 17.25 -> 11.25"), "Supreme ignores jamming");
    }

    @Test
    @Order(7)
    void aHakiFieldAppliesTheEffectOfEachHighSoul() {
        // Ann holds a Lesser earth soul and a High fire soul: the goblin catches fire but gets no
        // slowness. Once earth is swapped for a High earth soul on a new goblin, slowness appears.
        host.run("join Ann", "/stextras player elementals add earth lesser Ann", "/stextras player elementals add fire high Ann", "spawn tensura:goblin");
        String out = host.run("as Ann haki", "entity tensura:goblin");
        assertTrue(out.contains("on fire true") && out.contains("tensura:movement_interference"), out);
        assertFalse(out.contains("minecraft:slowness"), out);
        host.run("/stextras player elementals clear Ann", "/stextras player elementals add earth high Ann", "spawn tensura:goblin");
        out = host.run("as Ann haki", "entity tensura:goblin");
        assertTrue(out.contains("minecraft:slowness"), out);
    }

    @Test
    @Order(8)
    void supremeAndGrandSoulsCutSkillCosts() {
        // energy takes magicule and then aura, as the reads below show: Bo starts with 1000 aura
        // and Cy with 100000 magicule.
        host.run("join Bo", "/stextras player elementals add battle grand Bo", "as Bo energy 0 1000",
                "as Bo skill learn tensura:roaring_lion_punch", "as Bo skill press tensura:roaring_lion_punch");
        assertEquals(250.0, TensuraStorages.getExistenceFrom(player("Bo")).getAura(), "1000 aura less 25%");
        host.run("join Cy", "/stextras player elementals add light supreme Cy", "as Cy energy 100000 0",
                "as Cy skill learn stextras:light_domination", "as Cy skill hold stextras:light_domination 3");
        // 100000 minus 85000 leaves 15000 spent, half of the 30000 named in the message.
        assertEquals(85000.0, TensuraStorages.getExistenceFrom(player("Cy")).getMagicule(), "30000 magicule halved");
    }

    @Test
    @Order(9)
    void theResetScrollRerollsTheSoulsAndRefusesWhenItsRulesSayNo() {
        // Reads the second soul left by test 3's roll, to show that the scroll replaces it.
        ElementalSoulType oldSecond = souls().getElementalSouls().get(1).getType();
        // Two scrolls are given so that one is left for the refusals below. The first use rerolls:
        // Dark stays as the race soul but drops to Lesser from test 4's Medium, confirmation is
        // cleared, magicule falls to 0, and the soul grade ends one below the fourth threshold
        // that soulGrade(4) set.
        String out = host.run(soulGrade(4), "energy 1000000 0", "give stextras:elemental_reset_scroll 2", "use stextras:elemental_reset_scroll 20");
        assertTrue(out.contains(caps("Your elemental souls rerolled into Dark elemental soul and ")), out);
        assertEquals(ElementalSoulTier.LESSER, dark().getTier());
        assertNotEquals(oldSecond, souls().getElementalSouls().get(1).getType());
        assertFalse(souls().isConfirmed());
        assertEquals(0.0, TensuraStorages.getExistenceFrom(host.host.player).getMagicule());
        assertEquals(STExtarsStorage.Player.getSoulGradeLevelThresholds().get(3) - 1, STExtarsStorage.Player.getSoulGrade(host.host.player));

        // With magicule at 0 the scroll asks for 3,000,000. With that refilled, dropping to
        // demon_slime fails the final-evolution rule instead, and after both refusals the
        // remaining scroll is still in hand.
        out = host.run("tick 100", "use stextras:elemental_reset_scroll 20");
        assertTrue(out.contains(caps("Not enough magicules: needs 3,000,000 MP.")), out);
        out = host.run("energy 3000000 0", "race tensura:demon_slime", "use stextras:elemental_reset_scroll 20");
        assertTrue(out.contains(caps("Your race must be at its final evolution.")), out);
        assertEquals(1, host.host.player.getMainHandItem().getCount(), "a refused scroll is kept");
    }

    @Test
    @Order(10)
    void withTheFeatureOffNoSoulIsAwardedAndHakiAddsNothing() throws Exception {
        // A separate process in its own directory, with a config holding only enabled false. Other
        // commands still work (a domination mastered, fire added), but no soul is awarded and the
        // High fire soul's haki sets nothing on fire, unlike in test 7.
        Path off = run.resolve("off");
        Files.createDirectories(off.resolve("config/stextras"));
        Files.writeString(off.resolve("config/stextras/elemental_souls_config.json"), "{\"enabled\": false}");
        String out = TestHost.process(off, "op 4", "race tensura:slime", "evolve tensura:metal_slime", "awaken", soulGrade(3), DOMINATIONS,
                "/stextras player elementals add fire high", "spawn tensura:goblin", "haki", "entity tensura:goblin");
        assertTrue(out.contains("has mastered stextras:darkness_domination") && out.contains("added element: fire"), out);
        assertFalse(out.contains(caps("You awakened")), out);
        assertTrue(out.contains("on fire false"), out);
    }

    /**
     * Looks up a joined player by name in the server's player list, so a test can read that
     * player's existence storage.
     */
    static ServerPlayer player(String name) {
        return host.host.server.getPlayerList().getPlayerByName(name);
    }
}

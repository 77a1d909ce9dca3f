/*
 * Exercises the mod's extra skills and effects end to end through one in-process example host
 * shared by the whole class, typing host commands and checking both the printed lines and the
 * player's live state. The host starts once in a temporary run folder with permission level 4.
 * Before each test the player forgets every skill and the field is reset, so each test begins with
 * no learned skills and no spawned mobs or effects. Helpers read skills and magicule directly from
 * the storage APIs and resolve spawned entities by the id the host prints. The expected numbers in
 * the assertions come from the energy, damage and distances each test sets up.
 */
package org.dorlanor.stextras.ability.skill.extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestHost;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The extra skills, their spirit and EP acquisition, and the mod's effects, driven through the example host. */
class ExtraSkillsTest {
    /**
     * Static, so JUnit makes one folder for the whole class, and the host keeps its run files
     * there.
     */
    @TempDir
    static Path run;
    /**
     * Created once in boot and shared by every test in the class; it is never restarted.
     */
    static TestHost host;

    @BeforeAll
    static void boot() {
        // Starting the host also routes everything it prints into the buffer that run() slices its
        // return value from.
        host = TestHost.start(run);
        // Level 4 is the top operator level, so no command typed later is refused for lack of
        // permission.
        host.run("op 4");
    }

    @BeforeEach
    void clearField() {
        // Forgetting through the API makes skill(...) return null for anything the current test
        // has not learned itself.
        SkillAPI.getSkillsFrom(host.host.player).forgetAll();
        // Removes earlier spawns and effects and sets the light spirit level back to 0, so the
        // rising-level test starts from zero, then advances 30 ticks before the test runs.
        host.run("kill all", "effect clear", "spirit light 0", "tick 30");
    }

    static ManasSkillInstance skill(String id) {
        // Unwraps to null when the id is not learned; the tests compare that result directly with
        // assertEquals(null, ...).
        return SkillAPI.getSkillsFrom(host.host.player).getSkill(ResourceLocation.parse(id)).orElse(null);
    }

    static double magicule() {
        // The cost assertions compare this with the amount the test granted through "energy".
        return TensuraStorages.getExistenceFrom(host.host.player).getMagicule();
    }

    /** Spawns one entity and returns it. */
    static LivingEntity spawn(String type, double distance) {
        // The spawn line carries the new entity's numeric id after '#', and the first match is
        // used; for example "... #42" gives id 42, which is then looked up in the player's level.
        Matcher m = Pattern.compile("#(\\d+)").matcher(host.run("spawn " + type + " 1 " + distance));
        assertTrue(m.find());
        // The cast holds only for living types, which is all these tests spawn.
        return (LivingEntity) host.host.player.level().getEntity(Integer.parseInt(m.group(1)));
    }

    @Test
    void aRisingSpiritLevelLearnsTheManipulationAndMasteryWithEpTheDomination() {
        // a spirit level of 0 is no rise; nothing is learned
        String out = host.run("spirit light 0", "wait 500", "tick");
        assertFalse(out.contains("You acquired"), out);
        assertEquals(null, skill("stextras:light_manipulation"));

        // Each step sets the level, waits and ticks once, then reads the chat printed in that
        // window.
        out = host.run("spirit light 1", "wait 500", "tick");
        assertTrue(out.contains("[chat] You acquired Light Manipulation"), out);
        assertEquals(null, skill("stextras:darkness_manipulation"), "only the risen element's manipulation");

        // Light Domination needs Light Manipulation mastered and 400,000 EP
        out = host.run("ep 500000");
        assertFalse(out.contains("Light Domination"), out);
        // Mastering and then adding even 1 EP runs the check again, so Domination appears only
        // after both conditions hold.
        out = host.run("master stextras:light_manipulation", "ep 1");
        assertTrue(out.contains("[chat] You acquired Light Domination"), out);
    }

    @Test
    void togglingASkillSwitchesItsSiblingOffAndBoostsItsElement() {
        host.run("skill learn stextras:light_manipulation", "skill learn stextras:light_domination");
        LivingEntity zombie = spawn("minecraft:zombie", 1);
        String out = host.run("attack #" + zombie.getId() + " light 2");
        // Neither skill is toggled yet, so a light hit of 2 lands unchanged.
        assertTrue(out.contains("health 20.0 -> 18.0"), out);

        host.run("skill toggle stextras:light_manipulation");
        out = host.run("attack #" + zombie.getId() + " light 2");
        assertTrue(out.contains("health 18.0 -> 15.0"), "x1.5 while manipulation is on: " + out);

        // Light damage of 2 times 3 gives 6 (15 to 9), while the darkness hit stays at 2 (9 to 7).
        host.run("skill toggle stextras:light_domination");
        assertFalse(skill("stextras:light_manipulation").isToggled(), "domination switches manipulation off");
        out = host.run("attack #" + zombie.getId() + " light 2", "attack #" + zombie.getId() + " darkness 2");
        assertTrue(out.contains("health 15.0 -> 9.0"), "x3 only, manipulation's x1.5 removed: " + out);
        assertTrue(out.contains("health 9.0 -> 7.0"), "other elements unboosted: " + out);

        // A second toggle turns domination off, and manipulation is already off, so nothing boosts
        // light.
        host.run("skill toggle stextras:light_domination");
        out = host.run("attack #" + zombie.getId() + " light 2");
        assertTrue(out.contains("health 7.0 -> 5.0"), "toggled off, no boost: " + out);
    }

    @Test
    void holdingLightManipulationPaysOnceAndItsFieldChainsOverTheTargetsInRange() {
        // The 20,000 granted here covers the 15,000 start cost and leaves the 5,000 checked below.
        host.run("skill learn stextras:light_manipulation", "energy 20000");
        // The zombie at 4 and the pig at 6 are within the 8-block field; the pig at 12 is outside
        // it.
        LivingEntity zombie = spawn("minecraft:zombie", 4);
        LivingEntity near = spawn("minecraft:pig", 6);
        LivingEntity far = spawn("minecraft:pig", 12);
        String out = host.run("skill hold stextras:light_manipulation 30");
        assertTrue(out.contains("[sound] tensura:cast_light"), out);
        assertEquals(5000.0, magicule(), "15,000 paid once at the start");
        assertEquals(1, skill("stextras:light_manipulation").getMastery(), "a mastery point per use");
        // one chain of 30 damage hits both targets within 8 blocks (the undead x3); the pig 12 blocks away is untouched
        assertFalse(zombie.isAlive());
        assertFalse(near.isAlive());
        assertEquals(20.0F, far.getHealth());
        assertTrue(skill("stextras:light_manipulation").getCoolDown(0) >= 4, "5 s cooldown");
        // A second hold right after the first is refused while the cooldown runs.
        out = host.run("skill hold stextras:light_manipulation 5");
        assertTrue(out.contains("is on cooldown"), out);
    }

    @Test
    void darknessDominationBindsThenBuriesItsTargetAndDealsTheStoredDamage() {
        host.run("skill learn stextras:darkness_domination", "energy 20000");
        LivingEntity zombie = spawn("minecraft:zombie", 3);
        LivingEntity outside = spawn("minecraft:pig", 7);
        // Pressing starts the bind; 19 ticks is past the 15 after which the target starts to sink.
        host.run("skill press stextras:darkness_domination", "tick 19");
        String out = host.run("entities");
        assertTrue(out.contains("tensura:shadow_bind_hands"), out);
        assertTrue(out.contains("tensura:movement_interference 2"), out);
        assertEquals(3.5, zombie.getX(), 1e-6);
        assertTrue(zombie.getY() < 0, "sinking after 15 ticks");
        assertEquals(20.0F, zombie.getHealth(), "pulses are stored while it sinks");

        // 38 more ticks take the zombie down to burial; by then 15,000 of the 20,000 has been
        // drawn at 5,000 per second.
        host.run("tick 38");
        // 2.30 is the zombie's 1.95 height plus 0.35.
        assertEquals(-2.30, zombie.getY(), 1e-6, "buried by its height + 0.35");
        assertFalse(zombie.isAlive(), "the stored pulses land at burial");
        assertEquals(20.0F, outside.getHealth());
        assertEquals(5000.0, magicule(), "5,000 per second");
        // Ends the press.
        host.run("skill release");
    }

    @Test
    void aSkillUsedWithoutEnoughMagiculeIsRefused() {
        host.run("skill learn stextras:darkness_manipulation", "skill learn stextras:light_manipulation", "energy 0");
        LivingEntity pig = spawn("minecraft:pig", 2);
        // With 0 magicule the first cost is refused, which stops the hold after a single tick
        // before any field is cast.
        String out = host.run("skill hold stextras:light_manipulation 20");
        assertTrue(out.contains("[actionbar] Not enough magicule"), out);
        assertTrue(out.contains("hold ended by the skill after 1 ticks"), out);
        assertFalse(out.contains("cast_light"), out);
        assertFalse(skill("stextras:light_manipulation").onCoolDown(0), "no field, no cooldown");

        // the darkness field pays 1,000 each second: 2,500 pays for two pulses, the third is refused
        host.run("energy 2500");
        out = host.run("skill hold stextras:darkness_manipulation 60");
        // Two pulses use 2,000 of the 2,500; the third is refused, which ends the hold after 41
        // ticks and leaves the 500 checked below.
        assertTrue(out.contains("Not enough magicule") && out.contains("after 41 ticks"), out);
        assertFalse(pig.isAlive(), "two pulses of 10");
        assertFalse(skill("stextras:darkness_manipulation").onCoolDown(0));
        assertEquals(500.0, magicule());
    }

    @Test
    void keenNoseHoldsEarthenSenseForItsDurationAndCostAndCoolsDown() {
        host.run("skill learn stextras:keen_nose", "energy 1000");
        // A 3-tick wait lets the pressed skill apply the effect before the debug command reads it.
        String out = host.run("skill press stextras:keen_nose", "tick 3", "/stextras debug check-effects");
        assertTrue(out.contains("earthen sense: true"), out);
        out = host.run("tick 200", "/stextras debug check-effects");
        assertTrue(out.contains("earthen sense: false"), "removed when the 10 s hold ends: " + out);
        // 10 s at 15 per second costs 150, so 1,000 drops to 850.
        assertEquals(850.0, magicule(), "15 per second for 10 s");
        assertTrue(skill("stextras:keen_nose").getCoolDown(0) >= 59, "60 s cooldown");
        out = host.run("skill press stextras:keen_nose");
        assertTrue(out.contains("is on cooldown"), out);

        // 1200 ticks is 60 s at 20 ticks per second, enough for the unmastered cooldown to run out
        // before mastering.
        host.run("tick 1200", "master stextras:keen_nose", "energy 1000");
        out = host.run("skill press stextras:keen_nose", "entities");
        // The trailing space keeps the check from matching an amplifier such as 10.
        assertTrue(out.contains("stextras:earthen_sense 1 "), "mastered: amplifier 1 " + out);
        out = host.run("tick 300", "/stextras debug check-effects");
        assertTrue(out.contains("earthen sense: false"), out);
        // A 15 s hold at 15 per second costs 225, so 1,000 drops to 775.
        assertEquals(775.0, magicule(), "15 s mastered hold");
        assertTrue(skill("stextras:keen_nose").getCoolDown(0) >= 29 && skill("stextras:keen_nose").getCoolDown(0) <= 30, "30 s mastered cooldown");
    }

    @Test
    void keenNoseOutlinesTheListedBlocksWithinItsRadiusInTheirColour() {
        // Iron ore sits 3 blocks away, diamond 25 below, gold 28 above, and stone 2 away but is
        // not a listed block.
        host.run("block 3 0 0 minecraft:iron_ore", "block 0 -25 0 minecraft:diamond_ore", "block 0 28 0 minecraft:gold_ore",
                "block 2 0 0 minecraft:stone", "skill learn stextras:keen_nose", "energy 1000");
        // Before the press there is nothing to outline.
        assertEquals("[host] no outlines", host.run("outlines"));
        String out = host.run("skill press stextras:keen_nose", "tick 2", "outlines");
        assertTrue(out.contains("outline 3 0 0 minecraft:iron_ore #D9D9D9 alpha 255"), out);
        assertTrue(out.contains("outline 0 -25 0 minecraft:diamond_ore #26F2F2 alpha 255"), "25 blocks away: " + out);
        assertFalse(out.contains("gold_ore") || out.contains("stone"), "28 blocks away, and unlisted: " + out);
        host.run("skill release");
        assertEquals("[host] no outlines", host.run("outlines"), "none once the effect ends");

        // Mastery widens the radius to 30, which reaches the gold ore 28 blocks up.
        host.run("tick 1200", "master stextras:keen_nose", "energy 1000");
        out = host.run("skill press stextras:keen_nose", "tick 2", "outlines");
        assertTrue(out.contains("outline 0 28 0 minecraft:gold_ore #FFD940 alpha 255"), "mastered: 30 blocks: " + out);
        host.run("skill release");
    }

    @Test
    void checkEffectsShowsTheModsEffectsAndWispModePhases() {
        // The effect line shows amplifier 0, and the effect is gone 40 ticks later.
        String out = host.run("effect stextras:wisp_mode 2", "/stextras debug check-effects", "entities");
        assertTrue(out.contains("wisp mode: true"), out);
        assertTrue(out.contains("effect.stextras.wisp_mode"), out);
        // The trailing space after 0 pins the amplifier as a whole number.
        assertTrue(out.contains("wisp_mode 0 ") && out.contains(" phasing"), out);
        out = host.run("tick 40", "/stextras debug check-effects", "entities");
        assertTrue(out.contains("wisp mode: false") && out.contains("active effects: none"), out);
        assertFalse(out.contains("phasing"), out);
    }
}

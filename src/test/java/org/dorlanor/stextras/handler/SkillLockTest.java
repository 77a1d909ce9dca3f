/*
 * Drives the skill lock through host commands for locking, unlocking and the lock screen, checking
 * after each step whether the skill is present through SkillAPI. The three ordered tests share one
 * player: test 1 locks Keen Nose and learns Magic Aura, test 2 unlocks Keen Nose, and test 3
 * relies on Keen Nose being gone and on Magic Aura having been removed by test 1's prestige.
 */
package org.dorlanor.stextras.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestHost;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The skill lock as the lock screen drives it (lock/unlock packets), through resets and joins. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SkillLockTest {
    static final ResourceLocation KEEN_NOSE = ResourceLocation.parse("stextras:keen_nose");
    static final ResourceLocation MAGIC_AURA = ResourceLocation.parse("tensura:magic_aura");

    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void boot() {
        host = TestHost.start(run);
    }

    /**
     * True when the host player's skill storage holds the skill at this moment.
     */
    static boolean has(ResourceLocation skill) {
        return SkillAPI.getSkillsFrom(host.host.player).getSkill(skill).isPresent();
    }

    /**
     * Gives and uses a skill reset scroll, which removes even a locked skill until the next join.
     */
    static String skillReset() {
        return host.run("give tensura:skill_reset_scroll", "use tensura:skill_reset_scroll");
    }

    @Test
    @Order(1)
    void aLockedSkillStaysThroughAPrestigeAndComesBackAtJoin() {
        // Magic Aura is learned but not locked, as the control that the prestige removes.
        host.run("skill learn stextras:keen_nose", "skill learn tensura:magic_aura", "lockskill stextras:keen_nose");
        assertTrue(host.run("lockscreen").contains("locked skills [stextras:keen_nose], admin-locked []"));

        // meets the prestige requirements (a new player's required quest: 20 zombies)
        host.run("race tensura:saint", "awaken", "spawn tensura:orc_disaster", "kill tensura:orc_disaster");
        for (int i = 0; i < 20; i++) host.run("spawn minecraft:zombie");
        host.run("kill minecraft:zombie", "essence 500");
        // The reset scroll prestiges the player: the locked Keen Nose comes back at once, while
        // the unlocked Magic Aura does not.
        String out = host.run("give tensura:reset_scroll", "use tensura:reset_scroll");
        assertTrue(out.contains("fully reset"), out);
        assertTrue(has(KEEN_NOSE), "given back right after the prestige");
        assertFalse(has(MAGIC_AURA));

        // After a skill reset, the lock restores nothing until the relog, where the join grants
        // Keen Nose back with a chat message.
        skillReset();
        assertFalse(has(KEEN_NOSE));
        out = host.run("relog");
        assertTrue(out.contains("You acquired Keen Nose"), out);
        assertTrue(has(KEEN_NOSE));
        assertEquals(List.of(KEEN_NOSE), ((ISTExtrasPlayer) host.host.player).getLockedSkills(), "kept in the saved player data");
    }

    @Test
    @Order(2)
    void unlockingWorks() {
        // Without the lock, the same reset and relog leave Keen Nose gone.
        host.run("unlockskill stextras:keen_nose");
        assertTrue(host.run("lockscreen").contains("locked skills [], admin-locked []"));
        skillReset();
        host.run("relog");
        assertFalse(has(KEEN_NOSE));
    }

    @Test
    @Order(3)
    void onlyOwnSkillsLockAndAnOperatorsLockComesBackAtJoin() {
        // Keen Nose was removed in test 2, so locking it is refused.
        assertTrue(host.run("lockskill stextras:keen_nose").contains("You can only lock a skill you have."));

        // an operator's lock: given back at join, and the player cannot lift it
        String out = host.run("op 4", "/stextras player skills admin-lock tensura:magic_aura", "unlockskill tensura:magic_aura");
        assertTrue(out.contains("locked by an operator"), out);
        assertFalse(has(MAGIC_AURA));
        host.run("relog");
        assertTrue(has(MAGIC_AURA));
        assertTrue(host.run("lockscreen").contains("admin-locked [tensura:magic_aura]"));
    }
}

package org.dorlanor.stextras.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestHost;
import java.nio.file.Path;
import org.dorlanor.stextras.client.screen.elementalScreen.ElementalScreen;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Tensura's main screen with the mod's additions, the elemental souls screen and the reincarnation screen's icons. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientScreensTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void boot() {
        host = TestHost.start(run);
    }

    @Test
    @Order(1)
    void theReincarnationScreenShowsTheElementsOfTheSelectedRace() {
        String out = host.run("open reincarnation");
        assertTrue(out.contains("[screen] text @189,93 36x9 Random"), out);
        assertTrue(out.contains("icons/random_icon.png"), out);
        // The icon's tooltip: a random race's max evolution is unknown.
        assertTrue(host.run("hover 97 68").contains("ʀᴀɴᴅᴏᴍ ᴇʟᴇᴍᴇɴᴛᴀʟ ꜱᴏᴜʟ\nᴇʟᴇᴍᴇɴᴛ: ʀᴀɴᴅᴏᴍ\nᴍᴀx ᴇᴠᴏ ʀᴀᴄᴇ: ᴜɴᴋɴᴏᴡɴ"));

        out = selectRace("Human");
        assertTrue(out.contains("icons/light_icon.png"), out);
        assertFalse(out.contains("random_icon"), out);
        assertTrue(host.run("hover 97 68").contains("ʟɪɢʜᴛ ᴇʟᴇᴍᴇɴᴛᴀʟ ꜱᴏᴜʟ\nᴇʟᴇᴍᴇɴᴛ: ʟɪɢʜᴛ\nᴍᴀx ᴇᴠᴏ ʀᴀᴄᴇ:\n • ꜱᴀɪɴᴛ"));

        // Two max evolutions with different elements: one icon each, in the fixed element order.
        out = selectRace("Slime");
        int earth = out.indexOf("icons/earth_icon.png");
        int dark = out.indexOf("icons/dark_icon.png");
        assertTrue(earth > 0 && dark > earth, out);
        assertTrue(out.contains("particle sprites"), out);
        host.run("close");
    }

    /** Steps the race choice with ">" until the race's name is drawn; returns that screen. */
    static String selectRace(String name) {
        for (int i = 0; i < 20; i++) {
            String out = host.run("click >", "screen");
            if (out.contains(" " + name + "  #")) return out;
        }
        throw new AssertionError("race " + name + " never selected");
    }

    @Test
    @Order(2)
    void theMainScreenShowsThePrestigeTabSoulsButtonStatsAndRequirements() {
        host.run("race tensura:human", "energy 5000 3000");
        String out = host.run("open main");
        // The prestige tab takes the settings tab's place, the settings tab moves 4 right and 21 down.
        assertTrue(out.contains("button @287,41 24x21 Prestige"), out);
        assertTrue(out.contains("button @291,62 24x21 Settings"), out);
        assertTrue(out.contains("texture @129,93 13x13 stextras:textures/gui/elemental_souls/elemental_souls_botton.png"), out);
        assertTrue(out.contains("stextras:textures/gui/main/main_gui.png"), out);
        for (String stat : new String[] {"Human", "Soul Grade: 0", "Souls: 0.0", "EP: 8.0K", "Magicule: 5.0K/5.0K", "Aura: 3.0K/3.0K", "RE: 0"}) {
            assertTrue(out.contains(" " + stat + "  #"), stat + " in\n" + out);
        }
        assertTrue(out.contains("ᴘʀᴇꜱᴛɪɢᴇ ʀᴇqᴜɪʀᴇᴍᴇɴᴛꜱ"), out);
        assertTrue(out.contains("● ᴍᴀx ᴇᴠᴏ: Completed ✘"), out);
        assertTrue(out.contains("● ᴇꜱꜱᴇɴᴄᴇ: 0 / 500 ✘"), out);
        assertTrue(host.run("hover 135 99").contains("tooltip @147,87 90x10 Elemental Souls"));

        host.run("evolve tensura:enlightened_human", "evolve tensura:saint", "awaken");
        out = host.run("screen");
        assertTrue(out.contains("Saint"), out);
        assertTrue(out.contains("● ᴍᴀx ᴇᴠᴏ: Completed ✔"), out);
        assertTrue(out.contains("● ᴀᴡᴀᴋᴇɴᴇᴅ: Completed ✔"), out);
    }

    @Test
    @Order(3)
    void theSoulsButtonOpensTheElementalScreenAndTheLockConfirmsTheSouls() {
        // A Saint (max evolution, awakened) with every domination mastered and a high soul grade gets light, then a second element.
        host.run("master tensura:earth_domination tensura:flame_domination tensura:spatial_domination tensura:water_domination"
                + " tensura:wind_domination stextras:light_domination stextras:darkness_domination", "soulgrade 1000");
        assertEquals(2, STExtarsStorage.elementalSouls(host.host.player).getElementalSouls().size());

        String out = host.run("open main", "click elemental souls");
        assertTrue(out.contains("screen: ElementalScreen"), out);
        host.run("click Light Soul");
        out = host.run("screen");
        assertTrue(out.contains("text @97,158 60x9 Light Soul  #FFFF55"), out);
        // The second soul is random, but never Battle: its row stays grey.
        assertTrue(out.matches("(?s).*text @\\d+,\\d+ \\d+x\\d+ Battle Soul  #777777.*"), out);
        assertTrue(out.contains("texture @175,72 17x17 stextras:textures/skill/extra/light_domination.png"), out);
        // Tier bar filled to Lesser, the unlocked lock, light quests with their progress.
        assertTrue(out.contains("texture @176,94 22x10 stextras:textures/gui/elemental_souls/elemental_souls.png uv=0,179"), out);
        assertTrue(out.contains("skill_lock_lock.png uv=0,0"), out);
        assertTrue(out.contains("Light: "), out);
        assertFalse(out.contains("No quests"), out);
        assertTrue(host.run("hover 230 131").contains("Progress: 0/"));
        assertTrue(host.run("hover 250 184").contains("Mastery: 0/100,000 (0%)"));

        out = host.run("click lock");
        assertTrue(out.contains("[sound] minecraft:ui.button.click"), out);
        assertTrue(STExtarsStorage.elementalSouls(host.host.player).isConfirmed());
        out = host.run("screen");
        assertTrue(out.contains("skill_lock_lock.png uv=0,20"), out);
        assertTrue(out.contains("Elemental Souls are locked."), out);
        // Once locked, the lock takes the click but sends nothing.
        assertFalse(host.run("click lock").contains("[sound]"));
        assertTrue(host.host.client.screen instanceof ElementalScreen);
    }
}

package org.dorlanor.stextras.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestHost;
import io.github.manasmods.manascore.config.ConfigRegistry;
import java.nio.file.Files;
import java.nio.file.Path;
import org.dorlanor.stextras.config.STGeneralConfig;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The three command keys: the general config's keyOneCommand..keyThreeCommand run on the server when pressed. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KeyCommandTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void boot() throws Exception {
        // What a user does: edit the config, then start the game.
        Path config = run.resolve("config/stextras/general_config.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"keyOneCommand\": \"p:/stextras schedule count get\", \"keyTwoCommand\": \"\"}");
        host = TestHost.start(run);
    }

    static STGeneralConfig config() {
        return ConfigRegistry.getConfig(STGeneralConfig.class);
    }

    static boolean hasSoul(ElementalSoulType type) {
        return STExtarsStorage.elementalSouls(host.host.player).hasElementalSoul(type);
    }

    static void pastCooldown() throws InterruptedException {
        Thread.sleep(300);
    }

    @Test
    @Order(1)
    void aBoundKeyRunsItsCommandAndAKeyWithoutOneDoesNothing() throws Exception {
        String out = host.run("key 1");
        assertTrue(out.contains("-- schedule counts --"), out);
        pastCooldown();
        out = host.run("key 2", "key key.stextras.config_command_three");
        assertEquals("[host] pressed key.stextras.config_command_two\n[host] pressed key.stextras.config_command_three", out);
    }

    @Test
    @Order(2)
    void prefixesPlaceholdersAndCooldown() throws Exception {
        pastCooldown();
        // c: runs as the console with permission 4 (the player is no operator); case, spaces and slashes are forgiven.
        config().keyOneCommand = " C: // stextras player elementals add water high {uuid}";
        host.run("key 1");
        assertTrue(hasSoul(ElementalSoulType.WATER));
        pastCooldown();
        config().keyOneCommand = "c:stextras player elementals add wind lesser {p}";
        host.run("key 1");
        assertTrue(hasSoul(ElementalSoulType.WIND));

        // p: runs with the player's own permissions.
        pastCooldown();
        config().keyOneCommand = "p:/stextras player elementals add fire lesser {p}";
        String out = host.run("key 1");
        assertTrue(out.contains("[error]"), out);
        assertFalse(hasSoul(ElementalSoulType.FIRE));

        // No prefix, or nothing after it: nothing runs, and the cooldown is not started.
        pastCooldown();
        config().keyOneCommand = "/stextras schedule count get";
        config().keyTwoCommand = "p: /";
        assertFalse(host.run("key 1", "key 2").contains("schedule counts"));
        config().keyOneCommand = "p:/stextras schedule count get";
        assertTrue(host.run("key 1").contains("schedule counts"));

        // A press within 250 ms of the last run is dropped; a later one goes through.
        assertFalse(host.run("key 1").contains("schedule counts"));
        pastCooldown();
        assertTrue(host.run("key 1").contains("schedule counts"));
    }
}

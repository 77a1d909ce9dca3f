/*
 * Checks the config files through two separate host runs over one directory: the first start must
 * write every default file, and text edits to two of those files must change what the second start
 * does. edit reads a file, asserts the old text is in it and writes the replacement, so a changed
 * default fails the test instead of leaving the file as it was.
 */
package org.dorlanor.stextras.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestHost;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFilesTest {
    @TempDir
    Path run;

    private Path config(String name) {
        return run.resolve("config/stextras").resolve(name + ".json");
    }

    private void edit(String name, String from, String to) throws IOException {
        String text = Files.readString(config(name));
        assertTrue(text.contains(from), text);
        Files.writeString(config(name), text.replace(from, to));
    }

    @Test
    void firstStartWritesDefaultsAndEditsTakeEffectAtTheNextStart() throws IOException {
        // keyOneCommand is empty by default, so pressing key 1 prints no schedule counts, and the
        // main screen lists elemental_souls_botton while the feature is enabled.
        String first = TestHost.process(run, "op 4", "key 1", "open main");
        for (String name : List.of("general_config", "prestige_config", "skill_lock_config", "elemental_souls_config",
                "tensura_config_patcher_state", "ability/skill/intrinsic_config", "ability/skill/extra_config",
                "ability/skill/unique_config", "race/kobold_config", "race/mystic_fox_config", "race/wispfolk_config",
                "client/general")) {
            assertTrue(Files.isRegularFile(config(name)), name);
        }
        assertFalse(first.contains("schedule counts"), first);
        assertTrue(first.contains("elemental_souls_botton"), first);

        // Both edits are written before the second start, which is the first point at which the
        // new values can show.
        edit("general_config", "\"keyOneCommand\": \"\"", "\"keyOneCommand\": \"p:/stextras schedule count get\"");
        edit("elemental_souls_config", "\"enabled\": true", "\"enabled\": false");
        String second = TestHost.process(run, "op 4", "key 1", "open main");
        assertTrue(second.contains("schedule counts"), second);
        assertFalse(second.contains("elemental_souls_botton"), second);
    }
}

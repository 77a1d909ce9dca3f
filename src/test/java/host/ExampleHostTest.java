/*
 * Starts the mod in a test host with a temporary run directory, sends one valid and one unknown
 * command, then checks the combined output for startup, join, schedule count, argument error and
 * shutdown lines.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleHostTest {
    @TempDir
    Path run;

    @Test
    void startsTheModAndDispatchesTypedCommands() {
        String out = TestHost.process(run, "/stextras schedule count get", "/stextras nonsense");
        assertTrue(out.contains("[host] mod stextras initialised"), out);
        assertTrue(out.contains("[host] Dev joined the game"), out);
        assertTrue(out.contains("daily:"), out);
        // The second command is not a known subcommand, so the host is expected to print an
        // argument error and still reach shutdown.
        assertTrue(out.contains("[error] Bad or unknown argument"), out);
        assertTrue(out.contains("[host] server stopped"), out);
    }
}

// Stand-in glue for the mod's host (stubs/): the run folder and the console that the example host prints to.
package host;

import java.nio.file.Path;
import java.util.function.Consumer;

public final class Host {
    private static Path runDir = Path.of("run");
    private static Consumer<String> out = System.out::println;

    private Host() {
    }

    /** The folder the integrated server runs in (config/, world/). Set by the example host. */
    public static Path runDir() {
        return runDir;
    }

    public static void setRunDir(Path dir) {
        runDir = dir;
    }

    /** Everything the host shows its user (chat, action bar, titles, command answers, sounds) goes through here. */
    public static void print(String kind, String text) {
        out.accept("[" + kind + "] " + text);
    }

    public static void setOutput(Consumer<String> sink) {
        out = sink;
    }
}

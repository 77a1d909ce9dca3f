package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the example host as its user does: in this process (one host per test class, Surefire forks a JVM for
 * each), or as a new process fed on standard input.
 */
public final class TestHost {
    public final ExampleHost host;
    private final List<String> out = new ArrayList<>();

    private TestHost(Path runDir) {
        Host.setOutput(out::add);
        host = ExampleHost.start(runDir);
    }

    public static TestHost start(Path runDir) {
        return new TestHost(runDir);
    }

    /** Feeds the lines to the host and returns what it printed meanwhile, one line per entry. */
    public String run(String... lines) {
        int from = out.size();
        for (String line : lines) host.line(line);
        return String.join("\n", out.subList(from, out.size()));
    }

    /** Starts the example host as a new process in the run folder, feeds it the lines and returns its output. */
    public static String process(Path runDir, String... lines) {
        try {
            Path input = Files.createTempFile("host-input", ".txt");
            Files.writeString(input, String.join("\n", lines) + "\n");
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-javaagent:" + System.getProperty("agent.jar") + "=client",
                    "-cp", System.getProperty("java.class.path"), "host.ExampleHost", runDir.toString())
                    .redirectInput(input.toFile())
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor(120, TimeUnit.SECONDS);
            return text;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

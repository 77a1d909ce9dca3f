// Stand-in for Minecraft (stubs/): clock and shared background executor.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    /**
     * Unlike Minecraft's background executor, which is a worker pool capped by processor count,
     * this stub's cached pool has no thread cap.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Background");
        t.setDaemon(true);
        return t;
    });

    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }
}

// Stand-in for Minecraft (stubs/): a listener run when data/resources are (re)loaded.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                   ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor);

    default String getName() {
        return getClass().getSimpleName();
    }

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }

    /** Runs the listener at once on this thread (the barrier passes straight through). */
    static void reloadNow(PreparableReloadListener listener, ResourceManager manager) {
        listener.reload(CompletableFuture::completedFuture, manager, net.minecraft.util.profiling.InactiveProfiler.INSTANCE,
                net.minecraft.util.profiling.InactiveProfiler.INSTANCE, Runnable::run, Runnable::run).join();
    }
}

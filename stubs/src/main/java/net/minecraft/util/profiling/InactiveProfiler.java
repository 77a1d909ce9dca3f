// Stand-in for Minecraft (stubs/): the profiler that records nothing.
package net.minecraft.util.profiling;

public final class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();

    private InactiveProfiler() {
    }
}

// Stand-in for Minecraft (stubs/): profiler sections (recorded nowhere).
package net.minecraft.util.profiling;

import java.util.function.Supplier;

public interface ProfilerFiller {
    default void startTick() {
    }

    default void endTick() {
    }

    default void push(String name) {
    }

    default void push(Supplier<String> name) {
    }

    default void pop() {
    }

    default void popPush(String name) {
    }
}

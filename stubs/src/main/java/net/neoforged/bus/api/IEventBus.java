// Stand-in for NeoForge's event bus (stubs/): listeners by event type, and post.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is the lambda's parameter type: the listener only gets events it accepts. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> T post(T event);
}

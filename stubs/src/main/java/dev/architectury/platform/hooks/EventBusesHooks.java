// Stand-in for Architectury's NeoForge hooks (stubs/): each mod's event bus, created on first use as the loader would.
package dev.architectury.platform.hooks;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class EventBusesHooks {
    private static final Map<String, IEventBus> BUSES = new HashMap<>();

    private EventBusesHooks() {
    }

    /** Runs the consumer with the mod's bus right away (the bus exists from the start here). */
    public static void whenAvailable(String modId, Consumer<IEventBus> busConsumer) {
        busConsumer.accept(BUSES.computeIfAbsent(modId, id -> new EventBus()));
    }

    /** The mod's bus, e.g. for the host to post RegisterPayloadHandlersEvent on it. */
    public static Optional<IEventBus> getModEventBus(String modId) {
        return Optional.of(BUSES.computeIfAbsent(modId, id -> new EventBus()));
    }
}

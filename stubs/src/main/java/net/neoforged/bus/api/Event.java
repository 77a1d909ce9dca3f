// Stand-in for NeoForge's event bus (stubs/): base class of bus events.
package net.neoforged.bus.api;

public abstract class Event {
}

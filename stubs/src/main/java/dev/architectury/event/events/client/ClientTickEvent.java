// Stand-in for Architectury (stubs/): client tick events, fired by the stand-in Minecraft.tick().
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.client.Minecraft;

public interface ClientTickEvent {
    Event<Client> CLIENT_PRE = EventFactory.createLoop();
    Event<Client> CLIENT_POST = EventFactory.createLoop();

    interface Client {
        void tick(Minecraft instance);
    }
}

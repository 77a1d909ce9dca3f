// Stand-in for ManasCore (stubs/): race events; SET_RACE fires after RaceStorage sets a race (evolution true when evolving).
package io.github.manasmods.manascore.race.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.world.entity.LivingEntity;

public interface RaceEvents {
    Event<SetRace> SET_RACE = EventFactory.createLoop();

    @FunctionalInterface
    interface SetRace {
        void set(LivingEntity owner, ManasRaceInstance race, boolean evolution);
    }
}

// Stand-in for Tensura (stubs/): fired when an entity's spirit level of an element changes.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.storage.spirit.SpiritLevel;
import net.minecraft.world.entity.LivingEntity;

public interface TensuraSpiritEvents {
    Event<SpiritUpdate> SPIRIT_UPDATE = EventFactory.createEventResult();

    @FunctionalInterface
    interface SpiritUpdate {
        EventResult update(LivingEntity entity, Element element, Changeable<SpiritLevel> level);
    }
}

// Stand-in for Tensura (stubs/): per-element spirit levels; a change goes through TensuraSpiritEvents.SPIRIT_UPDATE.
package io.github.manasmods.tensura.storage.spirit;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.event.TensuraSpiritEvents;
import net.minecraft.world.entity.LivingEntity;

import java.util.EnumMap;
import java.util.Map;

public class SpiritStorage implements ISpirit {
    private final Map<Element, SpiritLevel> levels = new EnumMap<>(Element.class);
    private LivingEntity owner;

    public SpiritStorage(LivingEntity owner) {
        this.owner = owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public SpiritLevel getSpiritLevel(Element element) {
        return levels.getOrDefault(element, SpiritLevel.NONE);
    }

    public int getSpiritLevelId(Element element) {
        return getSpiritLevel(element).getId();
    }

    public boolean setSpiritLevel(Element element, SpiritLevel level) {
        Changeable<SpiritLevel> changeable = Changeable.of(level);
        if (TensuraSpiritEvents.SPIRIT_UPDATE.invoker().update(owner, element, changeable).isFalse()) return false;
        SpiritLevel result = changeable.get() == null ? SpiritLevel.NONE : changeable.get();
        levels.put(element, result);
        return true;
    }
}

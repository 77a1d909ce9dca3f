// Stand-in for Tensura (stubs/): the spirit level an entity has per element.
package io.github.manasmods.tensura.storage.spirit;

import io.github.manasmods.tensura.ability.magic.Element;

public interface ISpirit {
    SpiritLevel getSpiritLevel(Element element);

    int getSpiritLevelId(Element element);

    /** Fires TensuraSpiritEvents.SPIRIT_UPDATE; listeners may change or cancel the new level. */
    boolean setSpiritLevel(Element element, SpiritLevel level);
}

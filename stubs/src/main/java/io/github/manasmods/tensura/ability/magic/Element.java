// Stand-in for Tensura (stubs/): the magic elements a damage source or spirit can have.
package io.github.manasmods.tensura.ability.magic;

public enum Element {
    FIRE, WATER, WIND, EARTH, SPACE, LIGHT, DARKNESS
}

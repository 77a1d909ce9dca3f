// Stand-in for Tensura (stubs/): the looks of a magic circle.
package io.github.manasmods.tensura.entity.variant;

public enum MagicCircleVariant {
    DEFAULT, FIRE, WATER, WIND, EARTH, SPACE, LIGHT, DARKNESS
}

// Stand-in for Tensura (stubs/): an entity's alignment.
package io.github.manasmods.tensura.storage;

public enum Alignment {
    NEUTRAL, HOLY, MAJIN, CHAOS
}

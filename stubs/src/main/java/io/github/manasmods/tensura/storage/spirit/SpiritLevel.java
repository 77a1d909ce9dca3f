// Stand-in for Tensura (stubs/): how strong a spirit of one element an entity has contracted.
package io.github.manasmods.tensura.storage.spirit;

public enum SpiritLevel {
    NONE(0), LESSER(1), MEDIUM(2), GREATER(3), LORD(4);

    private final int id;

    SpiritLevel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static SpiritLevel byId(int id) {
        for (SpiritLevel level : values()) if (level.id == id) return level;
        return NONE;
    }
}

// Stand-in for Minecraft (stubs/): the spawn category of an entity type.
package net.minecraft.world.entity;

/**
 * Holds only a name, without Minecraft's spawn caps.
 */
public enum MobCategory {
    MONSTER("monster"),
    CREATURE("creature"),
    AMBIENT("ambient"),
    AXOLOTLS("axolotls"),
    UNDERGROUND_WATER_CREATURE("underground_water_creature"),
    WATER_CREATURE("water_creature"),
    WATER_AMBIENT("water_ambient"),
    MISC("misc");

    private final String name;

    MobCategory(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public static MobCategory byName(String name) {
        for (MobCategory c : values()) {
            if (c.name.equals(name)) return c;
        }
        return null;
    }
}

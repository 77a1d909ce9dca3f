// Stand-in for Minecraft (stubs/): a game mode.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL("survival"),
    CREATIVE("creative"),
    ADVENTURE("adventure"),
    SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isCreative() { return this == CREATIVE; }

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.mayBuild = this != ADVENTURE && this != SPECTATOR;
        if (!abilities.mayfly) abilities.flying = false;
        if (this == SPECTATOR) abilities.flying = true;
    }

    public static GameType byName(String name) {
        for (GameType t : values()) {
            if (t.name.equals(name)) return t;
        }
        return SURVIVAL;
    }
}

// Stand-in for ManasCore (stubs/): an entity's race storage.
package io.github.manasmods.manascore.race.api;

import net.minecraft.network.chat.MutableComponent;

import java.util.Optional;

public interface Races {
    Optional<ManasRaceInstance> getRace();

    boolean setRace(ManasRaceInstance race, boolean evolution, boolean teleportToSpawn, MutableComponent message);

    boolean setRace(ManasRace race, boolean teleportToSpawn);

    boolean evolveRace(ManasRace race);

    void clearRace();

    void markDirty();
}

// Stand-in for ManasCore (stubs/): holds an entity's race; setting it can teleport the player to spawn and tells them.
package io.github.manasmods.manascore.race.impl;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceEvents;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.race.api.SpawnPointHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import java.util.Optional;

public class RaceStorage implements Races {
    private LivingEntity owner;
    private ManasRaceInstance race;
    private boolean dirty;

    public RaceStorage(LivingEntity owner) {
        this.owner = owner;
    }

    protected LivingEntity getOwner() {
        return owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    @Override
    public Optional<ManasRaceInstance> getRace() {
        return Optional.ofNullable(race);
    }

    @Override
    public boolean setRace(ManasRaceInstance race, boolean evolution, boolean teleportToSpawn, MutableComponent message) {
        this.race = race;
        markDirty();
        race.getRace().onRaceSet(race, owner, evolution);
        RaceEvents.SET_RACE.invoker().set(owner, race, evolution);
        if (teleportToSpawn && owner instanceof ServerPlayer player) SpawnPointHelper.teleportToNewSpawn(player);
        if (message != null && owner instanceof Player player) player.displayClientMessage(message, false);
        return true;
    }

    @Override
    public boolean setRace(ManasRace race, boolean teleportToSpawn) {
        return setRace(race.createDefaultInstance(), false, teleportToSpawn,
                Component.translatableWithFallback("manascore.race.set", "Your race is now %s", race.getName()));
    }

    /** Evolves into one of the current race's next evolutions; false if it is not one of them. */
    @Override
    public boolean evolveRace(ManasRace next) {
        if (race == null || !race.getNextEvolutions(owner).contains(next)) return false;
        return setRace(next.createDefaultInstance(), true, false,
                Component.translatableWithFallback("manascore.race.evolve", "You evolved into %s", next.getName()));
    }

    @Override
    public void clearRace() {
        race = null;
        markDirty();
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}

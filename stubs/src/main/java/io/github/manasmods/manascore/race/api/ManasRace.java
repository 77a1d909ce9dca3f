// Stand-in for ManasCore (stubs/): a race type with its evolution paths (next evolutions by id; previous ones found from them).
package io.github.manasmods.manascore.race.api;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ManasRace {
    private final List<ResourceLocation> nextEvolutions;

    public ManasRace() {
        this(List.of());
    }

    public ManasRace(List<ResourceLocation> nextEvolutions) {
        this.nextEvolutions = List.copyOf(nextEvolutions);
    }

    public ManasRaceInstance createDefaultInstance() {
        return new ManasRaceInstance(this);
    }

    public ResourceLocation getRegistryName() {
        return RaceAPI.getRaceRegistry().getId(this);
    }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return id == null ? Component.literal(getClass().getSimpleName())
                : Component.translatableWithFallback(id.getNamespace() + ".race." + id.getPath().replace('/', '.'), humanize(id.getPath()));
    }

    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return nextEvolutions.stream().map(RaceAPI.getRaceRegistry()::get).filter(Objects::nonNull).toList();
    }

    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        List<ManasRace> previous = new ArrayList<>();
        for (ResourceLocation id : RaceAPI.getRaceRegistry().getIds()) {
            ManasRace race = RaceAPI.getRaceRegistry().get(id);
            if (race != this && race.getNextEvolutions(race.createDefaultInstance(), entity).contains(this)) previous.add(race);
        }
        return previous;
    }

    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity, boolean evolution) {
    }

    private static String humanize(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (!word.isEmpty()) out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}

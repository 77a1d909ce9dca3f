// Stand-in for Tensura (stubs/): a few Tensura races with their evolution lines (human, slime, ogre and lizardman lines).
package io.github.manasmods.tensura.registry.race;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import net.minecraft.resources.ResourceLocation;

import java.util.List;

public final class TensuraRaces {
    public static final RegistrySupplier<ManasRace> HUMAN = register("human", "enlightened_human");
    public static final RegistrySupplier<ManasRace> ENLIGHTENED_HUMAN = register("enlightened_human", "saint");
    public static final RegistrySupplier<ManasRace> SAINT = register("saint");
    public static final RegistrySupplier<ManasRace> SLIME = register("slime", "metal_slime", "demon_slime");
    public static final RegistrySupplier<ManasRace> METAL_SLIME = register("metal_slime");
    public static final RegistrySupplier<ManasRace> DEMON_SLIME = register("demon_slime", "god_slime");
    public static final RegistrySupplier<ManasRace> GOD_SLIME = register("god_slime");
    public static final RegistrySupplier<ManasRace> OGRE = register("ogre", "kijin");
    public static final RegistrySupplier<ManasRace> KIJIN = register("kijin");
    public static final RegistrySupplier<ManasRace> LIZARDMAN = register("lizardman", "dragonewt");
    public static final RegistrySupplier<ManasRace> DRAGONEWT = register("dragonewt");

    private TensuraRaces() {
    }

    private static RegistrySupplier<ManasRace> register(String name, String... next) {
        List<ResourceLocation> evolutions = java.util.Arrays.stream(next).map(path -> ResourceLocation.fromNamespaceAndPath("tensura", path)).toList();
        return RaceAPI.getRaceRegistry().register(ResourceLocation.fromNamespaceAndPath("tensura", name), () -> new ManasRace(evolutions));
    }

    public static void init() {
    }
}

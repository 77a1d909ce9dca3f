/*
 * Declares one race tag key per elemental soul type, all in the stextras namespace under
 * elemental_souls/. A race in one of these tags maps to that element; ElementalSoulRaceResolver
 * tests a race against them in a fixed order.
 */
package org.dorlanor.stextras.elementalSouls.registry;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class ElementalSoulRaceTags {
    public static final TagKey<ManasRace> FIRE_MAX_EVOS =
            create("elemental_souls/fire_max_evos");

    public static final TagKey<ManasRace> WATER_MAX_EVOS =
            create("elemental_souls/water_max_evos");

    public static final TagKey<ManasRace> WIND_MAX_EVOS =
            create("elemental_souls/wind_max_evos");

    public static final TagKey<ManasRace> EARTH_MAX_EVOS =
            create("elemental_souls/earth_max_evos");

    public static final TagKey<ManasRace> SPATIAL_MAX_EVOS =
            create("elemental_souls/spatial_max_evos");

    public static final TagKey<ManasRace> LIGHT_MAX_EVOS =
            create("elemental_souls/light_max_evos");

    public static final TagKey<ManasRace> DARK_MAX_EVOS =
            create("elemental_souls/dark_max_evos");

    public static final TagKey<ManasRace> BATTLE_MAX_EVOS =
            create("elemental_souls/battle_max_evos");

    private ElementalSoulRaceTags() {
    }

    /**
     * Each constant passes its full path, folder included. The key is built against the race
     * registry key from RaceAPI.
     */
    private static TagKey<ManasRace> create(String path) {
        return TagKey.create(
                RaceAPI.getRaceRegistryKey(),
                ResourceLocation.fromNamespaceAndPath("stextras", path)
        );
    }
}

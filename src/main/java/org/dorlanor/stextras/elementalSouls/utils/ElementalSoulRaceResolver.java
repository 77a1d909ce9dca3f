/*
 * Maps a race to the elemental soul type whose max-evolution tag contains it. The three overloads
 * feed into each other: an id is looked up in the race registry, a race is turned into its default
 * instance, and the instance is tested against the tags. The tags are tested in a fixed order and
 * the first match wins. Every null input, and a race in none of the tags, gives an empty Optional.
 */
package org.dorlanor.stextras.elementalSouls.utils;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.elementalSouls.registry.ElementalSoulRaceTags;

public final class ElementalSoulRaceResolver {
    private ElementalSoulRaceResolver() {
    }

    public static Optional<ElementalSoulType> resolve(ResourceLocation raceId) {
        if (raceId == null) {
            return Optional.empty();
        }

        // An unknown id can give a null race, which the next overload turns into an empty result.
        return resolve(RaceAPI.getRaceRegistry().get(raceId));
    }

    public static Optional<ElementalSoulType> resolve(ManasRace race) {
        if (race == null) {
            return Optional.empty();
        }

        // A default instance is created only so the tag test, which works on instances, can run.
        return resolve(race.createDefaultInstance());
    }

    public static Optional<ElementalSoulType> resolve(ManasRaceInstance race) {
        if (race == null) {
            return Optional.empty();
        }

        // Battle takes precedence over the normal elements
        if (isInTag(race, ElementalSoulRaceTags.BATTLE_MAX_EVOS)) {
            return Optional.of(ElementalSoulType.BATTLE);
        }

        // The order matters when a race is in several tags. For example, a race tagged both fire
        // and water resolves to FIRE.
        if (isInTag(race, ElementalSoulRaceTags.FIRE_MAX_EVOS)) {
            return Optional.of(ElementalSoulType.FIRE);
        }

        if (isInTag(race, ElementalSoulRaceTags.WATER_MAX_EVOS)) {
            return Optional.of(ElementalSoulType.WATER);
        }

        if (isInTag(race, ElementalSoulRaceTags.WIND_MAX_EVOS)) {
            return Optional.of(ElementalSoulType.WIND);
        }

        if (isInTag(race, ElementalSoulRaceTags.EARTH_MAX_EVOS)) {
            return Optional.of(ElementalSoulType.EARTH);
        }

        if (isInTag(race, ElementalSoulRaceTags.SPATIAL_MAX_EVOS)) {
            return Optional.of(ElementalSoulType.SPATIAL);
        }

        if (isInTag(race, ElementalSoulRaceTags.LIGHT_MAX_EVOS)) {
            return Optional.of(ElementalSoulType.LIGHT);
        }

        if (isInTag(race, ElementalSoulRaceTags.DARK_MAX_EVOS)) {
            return Optional.of(ElementalSoulType.DARK);
        }

        // A race outside every tag maps to no element.
        return Optional.empty();
    }

    private static boolean isInTag(ManasRaceInstance race, TagKey<ManasRace> tag) {
        return race.is(tag);
    }
}

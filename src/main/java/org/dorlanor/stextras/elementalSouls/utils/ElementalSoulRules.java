/*
 * Chooses element types for new elemental souls. The first element comes from the race mapping, or
 * else a random pick from the seven normal elements. A second element is a random normal element
 * different from the first, and there is none when the first is missing or BATTLE. BATTLE is never
 * chosen at random because it is not in the pool. The exclusion helpers accept a set or varargs,
 * and fall back to the full pool when every element is excluded.
 */
package org.dorlanor.stextras.elementalSouls.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;

public final class ElementalSoulRules {
    /**
     * List order fixes which element each random index gives.
     */
    private static final List<ElementalSoulType> RANDOM_NORMAL_ELEMENTS = List.of(
            ElementalSoulType.FIRE,
            ElementalSoulType.WATER,
            ElementalSoulType.WIND,
            ElementalSoulType.EARTH,
            ElementalSoulType.SPATIAL,
            ElementalSoulType.LIGHT,
            ElementalSoulType.DARK
    );

    private ElementalSoulRules() {
    }

    public static ElementalSoulEntry createLesserSoul(ElementalSoulType element) {
        // A new soul always starts at LESSER tier with 0 as its third value.
        return new ElementalSoulEntry(element, ElementalSoulTier.LESSER, 0);
    }

    public static Optional<ElementalSoulType> getElementForMaxEvoRace(ResourceLocation maxEvoRaceId) {
        return ElementalSoulRaceResolver.resolve(maxEvoRaceId);
    }

    public static ElementalSoulType firstElementForMaxEvoRace(
            ResourceLocation maxEvoRaceId,
            RandomSource random
    ) {
        // orElseGet draws a random number only when the race maps to no element.
        return getElementForMaxEvoRace(maxEvoRaceId)
                .orElseGet(() -> getRandomNormalElement(random));
    }

    public static ElementalSoulType secondSoul(RandomSource random, ElementalSoulType firstElement) {
        // Null means no second soul is granted.
        if (firstElement == null || firstElement == ElementalSoulType.BATTLE) {
            return null;
        }

        return getRandomNormalElementExcept(random, Set.of(firstElement));
    }

    public static ElementalSoulType getRandomNormalSoul(RandomSource random) {
        return getRandomNormalElement(random);
    }

    public static ElementalSoulType getRandomNormalSoulExcept(
            RandomSource random,
            Set<ElementalSoulType> excluded
    ) {
        return getRandomNormalElementExcept(random, excluded);
    }

    public static ElementalSoulType getRandomNormalSoulExcept(
            RandomSource random,
            ElementalSoulType... excluded
    ) {
        return getRandomNormalElementExcept(random, excluded);
    }

    public static ElementalSoulType getRandomNormalElement(RandomSource random) {
        // Uniform pick: nextInt(7) gives an index from 0 to 6.
        return RANDOM_NORMAL_ELEMENTS.get(random.nextInt(RANDOM_NORMAL_ELEMENTS.size()));
    }

    public static ElementalSoulType getRandomNormalElementExcept(
            RandomSource random,
            Set<ElementalSoulType> excluded
    ) {
        // A null exclusion set excludes nothing.
        Set<ElementalSoulType> safeExcluded = excluded == null ? Set.of() : excluded;

        List<ElementalSoulType> possible = RANDOM_NORMAL_ELEMENTS.stream()
                .filter(type -> !safeExcluded.contains(type))
                .toList();

        // Every element excluded: fall back to any normal element
        if (possible.isEmpty()) {
            return getRandomNormalElement(random);
        }

        // For example, excluding FIRE and WATER leaves five elements, picked with nextInt(5).
        return possible.get(random.nextInt(possible.size()));
    }

    public static ElementalSoulType getRandomNormalElementExcept(
            RandomSource random,
            ElementalSoulType... excluded
    ) {
        // A HashSet is used because Set.of rejects nulls and duplicates, and the varargs may
        // contain either. Nulls are skipped and repeats collapse.
        Set<ElementalSoulType> excludedSet = new HashSet<>();

        if (excluded != null) {
            for (ElementalSoulType type : excluded) {
                if (type != null) {
                    excludedSet.add(type);
                }
            }
        }

        return getRandomNormalElementExcept(random, excludedSet);
    }
}

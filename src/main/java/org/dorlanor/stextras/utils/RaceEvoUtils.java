/*
 * Walks race evolution graphs in both directions. The backward walk follows the first previous
 * evolution until it reaches a race with none. The forward walk searches depth-first from a
 * starter and collects every reachable race that has no next evolution. Each step builds a default
 * instance to query evolutions, and identity-based visited sets stop both walks on cycles.
 */
package org.dorlanor.stextras.utils;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;

public final class RaceEvoUtils {

    private RaceEvoUtils() {
    }

    /**
     * Empty when the entity is null or has no race.
     */
    public static Optional<ManasRace> getStarterRaceFromCurrentRace(LivingEntity entity) {
        if (entity == null) return Optional.empty();

        return RaceAPI.getRaceFrom(entity)
                .getRace()
                .map(instance -> getStarterRaceFromRace(instance.getRace(), entity));
    }

    public static ManasRace getStarterRaceFromRace(ManasRace race, LivingEntity entity) {
        if (race == null) return null;

        ManasRace current = race;
        Set<ManasRace> visited = newIdentityRaceSet();

        // If the chain loops back to a race already seen, the loop ends and that race is returned.
        while (current != null && visited.add(current)) {
            ManasRaceInstance instance = current.createDefaultInstance();
            List<ManasRace> previousEvolutions = current.getPreviousEvolutions(instance, entity);

            if (previousEvolutions == null || previousEvolutions.isEmpty()) {
                return current;
            }

            // Only the first previous evolution is followed; any other branches are ignored.
            current = previousEvolutions.getFirst();
        }

        // current is null only when a list held a null first element; the input race is returned
        // then.
        return current != null ? current : race;
    }

    public static List<ManasRace> getMaxEvolutionsFromStarter(ManasRace starterRace, LivingEntity entity) {
        if (starterRace == null) return List.of();

        List<ManasRace> maxEvolutions = new ArrayList<>();
        Deque<ManasRace> stack = new ArrayDeque<>();
        Set<ManasRace> visited = newIdentityRaceSet();

        stack.push(starterRace);

        while (!stack.isEmpty()) {
            ManasRace current = stack.pop();
            // Nulls and already-visited races are skipped, so a race reachable by several paths is
            // listed once.
            if (current == null || !visited.add(current)) continue;

            ManasRaceInstance instance = current.createDefaultInstance();
            List<ManasRace> nextEvolutions = current.getNextEvolutions(instance, entity);
            if (nextEvolutions == null || nextEvolutions.isEmpty()) {
                maxEvolutions.add(current);
                continue;
            }

            for (ManasRace nextRace : nextEvolutions) {
                if (nextRace != null) {
                    stack.push(nextRace);
                }
            }
        }

        // Order follows the stack, so the last next evolution pushed is explored first.
        return maxEvolutions;
    }

    private static Set<ManasRace> newIdentityRaceSet() {
        // Compares races by reference rather than by equals.
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }
}

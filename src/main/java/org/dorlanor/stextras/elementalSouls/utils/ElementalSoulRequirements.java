/*
 * Works out whether an entity qualifies for elemental souls and which soul slots its soul grade
 * unlocks, and returns everything in a Check record. The base requirements are that the race has
 * no further evolutions, that the entity is a true hero or true demon lord, and that every
 * registered required domination skill is mastered. Each slot then needs the base requirements
 * plus a soul grade at or above its configured threshold, with negative thresholds treated as
 * zero. The second slot is also closed to races that map to BATTLE. The required domination list
 * is exposed for other checks.
 */
package org.dorlanor.stextras.elementalSouls.utils;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.config.STElementalSoulsConfig;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.storage.STExtarsStorage;

public final class ElementalSoulRequirements {
    /**
     * The config is read once, when the class is initialised.
     */
    public static final STElementalSoulsConfig CONFIG =
            ConfigRegistry.getConfig(STElementalSoulsConfig.class);

    private static final String TENSURA_MOD_ID = "tensura";

    /**
     * The list is immutable, so requiredDominations can hand it out without copying.
     */
    private static final List<ResourceLocation> REQUIRED_DOMINATIONS = List.of(
            id(TENSURA_MOD_ID, "earth_domination"),
            id(TENSURA_MOD_ID, "flame_domination"),
            id(TENSURA_MOD_ID, "spatial_domination"),
            id(TENSURA_MOD_ID, "water_domination"),
            id(TENSURA_MOD_ID, "wind_domination"),
            id("stextras", "light_domination"),
            id("stextras", "darkness_domination")
    );

    private ElementalSoulRequirements() {
    }

    /**
     * The soul grade is read from the player's stored value.
     */
    public static Check check(ServerPlayer player) {
        return check(player, STExtarsStorage.Player.getSoulGradeLevel(player));
    }

    public static Check check(LivingEntity entity, int soulGradeLevel) {
        Optional<ManasRaceInstance> raceOpt = RaceAPI.getRaceFrom(entity).getRace();

        // With no race this is false. A race counts as maximum evolution when it offers no next
        // evolutions for this entity.
        boolean maxEvo = raceOpt.map(race -> race.getNextEvolutions(entity).isEmpty()).orElse(false);
        boolean awakened = isAwakened(entity);
        List<ResourceLocation> missingDominations = getMissingRequiredDominations(entity);
        boolean requiredDominationsMastered = missingDominations.isEmpty();

        ResourceLocation currentRaceId = raceOpt.map(ManasRaceInstance::getRaceId).orElse(null);
        // This is null when there is no race or the race is in no element tag.
        ElementalSoulType mappedElement = raceOpt
                .flatMap(ElementalSoulRaceResolver::resolve)
                .orElse(null);

        boolean baseRequirementsMet = maxEvo && awakened && requiredDominationsMastered;

        // For example, with firstElementSoulGradeLevel 3, grade 2 fails and grade 3 passes the
        // first slot. A threshold of -1 is treated as 0, so any grade of zero or more passes.
        return new Check(
                maxEvo,
                awakened,
                requiredDominationsMastered,
                baseRequirementsMet,
                soulGradeLevel,
                currentRaceId,
                mappedElement,
                baseRequirementsMet && soulGradeLevel >= Math.max(0, CONFIG.firstElementSoulGradeLevel),
                baseRequirementsMet && mappedElement != ElementalSoulType.BATTLE
                        && soulGradeLevel >= Math.max(0, CONFIG.secondElementSoulGradeLevel),
                baseRequirementsMet && soulGradeLevel >= Math.max(0, CONFIG.battleElementSoulGradeLevel),
                missingDominations
        );
    }

    public static List<ResourceLocation> requiredDominations() {
        return REQUIRED_DOMINATIONS;
    }

    public static boolean isRequiredDomination(ResourceLocation skillId) {
        return skillId != null && REQUIRED_DOMINATIONS.contains(skillId);
    }

    private static boolean isAwakened(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        // A missing existence record counts as not awakened.
        return existence != null && (existence.isTrueHero() || existence.isTrueDemonLord());
    }

    private static List<ResourceLocation> getMissingRequiredDominations(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        List<ResourceLocation> missing = new ArrayList<>();

        // Without skill storage, every listed domination is reported missing, including those
        // whose skill is not registered.
        if (skills == null) {
            missing.addAll(REQUIRED_DOMINATIONS);
            return missing;
        }

        for (ResourceLocation skillId : REQUIRED_DOMINATIONS) {
            // Dominations whose skill is not registered are not required
            if (!isRegisteredSkill(skillId)) {
                continue;
            }

            Optional<ManasSkillInstance> skill = skills.getSkill(skillId);

            // A skill that is owned but not mastered still counts as missing.
            if (skill.isEmpty() || !skill.get().isMastered(entity)) {
                missing.add(skillId);
            }
        }

        return missing;
    }

    private static boolean isRegisteredSkill(ResourceLocation skillId) {
        return skillId != null && SkillAPI.getSkillRegistry().get(skillId) != null;
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    public record Check(
            boolean maxEvolution,
            boolean awakened,
            boolean requiredDominationsMastered,
            boolean baseRequirementsMet,
            int soulGradeLevel,
            ResourceLocation currentRaceId,
            ElementalSoulType mappedElement,
            boolean canHaveFirstElement,
            boolean canHaveSecondElement,
            boolean canHaveBattleElement,
            List<ResourceLocation> missingDominations
    ) {
        /**
         * A null list becomes empty; any other list is copied unmodifiable, so later changes to
         * the caller's list do not reach the record.
         */
        public Check {
            missingDominations = missingDominations == null ? List.of() : List.copyOf(missingDominations);
        }
    }
}

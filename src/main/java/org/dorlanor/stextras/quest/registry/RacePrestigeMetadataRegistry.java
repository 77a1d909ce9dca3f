package org.dorlanor.stextras.quest.registry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Per-race data from the race_prestige packs: which races have a prestige track and the Soul Grade
 * given for completing it. Cleared and refilled on every data reload.
 */
public class RacePrestigeMetadataRegistry {

    public static final RacePrestigeMetadataRegistry INSTANCE = new RacePrestigeMetadataRegistry();

    private final Map<ResourceLocation, Integer> soulGradeRewards = new LinkedHashMap<>();

    private RacePrestigeMetadataRegistry() {}

    public void clear() {
        soulGradeRewards.clear();
    }

    /**
     * A second pack for the same race replaces the reward of the first.
     */
    public void register(ResourceLocation raceId, int soulGradeReward) {
        soulGradeRewards.put(raceId, soulGradeReward);
    }

    /** Read-only view in pack load order. */
    public Set<ResourceLocation> getAllRaceIds() {
        return Collections.unmodifiableSet(soulGradeRewards.keySet());
    }

    /** 0 for races without a pack; 0 or less means no reward. */
    public int soulGradeReward(ResourceLocation raceId) {
        return soulGradeRewards.getOrDefault(raceId, 0);
    }
}

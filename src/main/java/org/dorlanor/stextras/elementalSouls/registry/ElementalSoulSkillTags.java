/*
 * Declares one skill tag key per elemental soul type, in the stextras namespace and grouped under
 * the elemental_souls/ folder. A skill placed in one of these tags is grouped with that element.
 */
package org.dorlanor.stextras.elementalSouls.registry;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class ElementalSoulSkillTags {
    public static final TagKey<ManasSkill> FIRE_ELEMENTAL_SKILLS =
            create("fire_elemental_skills");

    public static final TagKey<ManasSkill> WATER_ELEMENTAL_SKILLS =
            create("water_elemental_skills");

    public static final TagKey<ManasSkill> WIND_ELEMENTAL_SKILLS =
            create("wind_elemental_skills");

    public static final TagKey<ManasSkill> EARTH_ELEMENTAL_SKILLS =
            create("earth_elemental_skills");

    public static final TagKey<ManasSkill> SPATIAL_ELEMENTAL_SKILLS =
            create("spatial_elemental_skills");

    public static final TagKey<ManasSkill> LIGHT_ELEMENTAL_SKILLS =
            create("light_elemental_skills");

    public static final TagKey<ManasSkill> DARK_ELEMENTAL_SKILLS =
            create("dark_elemental_skills");

    public static final TagKey<ManasSkill> BATTLE_ELEMENTAL_SKILLS =
            create("battle_elemental_skills");

    private ElementalSoulSkillTags() {
    }

    /**
     * The folder prefix is added here, so constants pass bare names. For example,
     * "fire_elemental_skills" becomes stextras:elemental_souls/fire_elemental_skills.
     */
    private static TagKey<ManasSkill> create(String path) {
        return TagKey.create(
                SkillAPI.getSkillRegistryKey(),
                ResourceLocation.fromNamespaceAndPath(
                        "stextras",
                        "elemental_souls/" + path
                )
        );
    }
}

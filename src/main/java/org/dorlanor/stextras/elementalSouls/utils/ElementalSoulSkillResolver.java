/*
 * Maps a skill instance and its current mode index to an elemental soul type, or to null when the
 * skill has no element. The battle tag is checked first, then mode-specific rules for three
 * Tensura skill IDs, then a fixed-order scan of the remaining element tags. A private result
 * record separates "this skill's element depends on its mode" from "not a mode-driven skill", so a
 * mode rule that yields no element ends resolution instead of falling through to the tags. The
 * class holds only constants and keeps no state.
 */
package org.dorlanor.stextras.elementalSouls.utils;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.elementalSouls.registry.ElementalSoulSkillTags;

/**
 * Resolves the {@link ElementalSoulType} of a skill instance.
 *
 * <p>Element membership is tag-driven, but some Tensura skills cover several elements
 * (Sniper, Weather Manipulation and Weather Domination). For those skills, this resolver
 * uses the skill's mode ID to determine the element.</p>
 */
public final class ElementalSoulSkillResolver {

    /**
     * Tensura skill IDs compared by equals against the instance's skill ID; the tensura helper
     * builds them.
     */
    private static final ResourceLocation SNIPER =
            tensura("sniper");
    private static final ResourceLocation WEATHER_MANIPULATION =
            tensura("weather_manipulation");
    private static final ResourceLocation WEATHER_DOMINATION =
            tensura("weather_domination");

    private static final String SNIPER_SPATIAL_MODE = "sniper.spatial";
    private static final String WEATHER_RAIN_MODE = "weather_manipulation.rain";
    private static final String WEATHER_THUNDER_MODE = "weather_manipulation.thunder";

    private ElementalSoulSkillResolver() {
    }

    /**
     * Returns the {@link ElementalSoulType} for {@code skillInstance}, or {@code null}
     * if it has none (for example, non-spatial Sniper modes, weather modes other than rain
     * or thunder, or any non-elemental skill).
     */
    public static ElementalSoulType resolve(ManasSkillInstance skillInstance, int modifyMode) {
        // A missing skill yields null before any tag or mode lookup runs.
        if (skillInstance == null || skillInstance.getSkill() == null) return null;

        // Battlewill takes precedence over the mode-specific rules.
        if (isInTag(skillInstance, ElementalSoulSkillTags.BATTLE_ELEMENTAL_SKILLS)) {
            // Because this check comes first, a skill that is in the battle tag and also in
            // another tag, or is one of the mode-driven skills, resolves to BATTLE.
            return ElementalSoulType.BATTLE;
        }

        ModeResolution mode = resolveModeSpecificElement(skillInstance, modifyMode);
        // A handled result with a null element returns null without consulting tags, so Sniper in
        // a non-spatial mode yields null even if Sniper also sits in an element tag.
        if (mode.handled()) return mode.element();

        // Order decides overlaps: a skill tagged both fire and water resolves to FIRE.
        if (isInTag(skillInstance, ElementalSoulSkillTags.FIRE_ELEMENTAL_SKILLS)) return ElementalSoulType.FIRE;
        if (isInTag(skillInstance, ElementalSoulSkillTags.WATER_ELEMENTAL_SKILLS)) return ElementalSoulType.WATER;
        if (isInTag(skillInstance, ElementalSoulSkillTags.WIND_ELEMENTAL_SKILLS)) return ElementalSoulType.WIND;
        if (isInTag(skillInstance, ElementalSoulSkillTags.EARTH_ELEMENTAL_SKILLS)) return ElementalSoulType.EARTH;
        if (isInTag(skillInstance, ElementalSoulSkillTags.SPATIAL_ELEMENTAL_SKILLS)) return ElementalSoulType.SPATIAL;
        if (isInTag(skillInstance, ElementalSoulSkillTags.LIGHT_ELEMENTAL_SKILLS)) return ElementalSoulType.LIGHT;
        if (isInTag(skillInstance, ElementalSoulSkillTags.DARK_ELEMENTAL_SKILLS)) return ElementalSoulType.DARK;

        return null;
    }

    /**
     * Applies the same battle-tag test that resolve runs first, without computing the full
     * element.
     */
    public static boolean isBattlewill(ManasSkillInstance skillInstance) {
        return isInTag(skillInstance, ElementalSoulSkillTags.BATTLE_ELEMENTAL_SKILLS);
    }

    private static ModeResolution resolveModeSpecificElement(ManasSkillInstance skillInstance, int modifyMode) {
        ResourceLocation skillId = skillInstance.getSkillId();
        // Returning notHandled lets resolve fall back to the tag scan.
        if (skillId == null) return ModeResolution.notHandled();

        //noinspection ConstantConditions
        if (!(skillInstance.getSkill() instanceof TensuraSkill tenSkill)) return ModeResolution.notHandled();

        // The mode ID is read for the given modifyMode, not necessarily the skill's active mode;
        // for Sniper, the spatial mode ID maps to SPATIAL and any other mode maps to no element.
        String modeId = tenSkill.getModeId(skillInstance, modifyMode);
        if (SNIPER.equals(skillId)) {
            return SNIPER_SPATIAL_MODE.equals(modeId) ? ModeResolution.handled(ElementalSoulType.SPATIAL) : ModeResolution.handled(null);
        }

        // Both weather skills share the weather_manipulation mode IDs: Weather Domination in the
        // rain mode resolves to WATER, and in the thunder mode to WIND.
        if (WEATHER_MANIPULATION.equals(skillId) || WEATHER_DOMINATION.equals(skillId)) {
            return switch (modeId) {
                case WEATHER_RAIN_MODE -> ModeResolution.handled(ElementalSoulType.WATER);
                case WEATHER_THUNDER_MODE -> ModeResolution.handled(ElementalSoulType.WIND);
                default -> ModeResolution.handled(null);
            };
        }

        return ModeResolution.notHandled();
    }

    private static boolean isInTag(ManasSkillInstance skillInstance, TagKey<ManasSkill> tag) {
        return skillInstance != null && tag != null && skillInstance.is(tag);
    }

    private static ResourceLocation tensura(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura", path);
    }

    /**
     * handled=true with a null element means "mode-driven, but no element".
     */
    private record ModeResolution(boolean handled, ElementalSoulType element) {
        private static ModeResolution notHandled() {
            return new ModeResolution(false, null);
        }

        private static ModeResolution handled(ElementalSoulType element) {
            return new ModeResolution(true, element);
        }
    }
}

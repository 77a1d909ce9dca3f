// Stand-in for Tensura (stubs/): the Tensura extra skills the mod refers to (the five element dominations are required for elemental souls).
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.extra.MagicAuraSkill;
import net.minecraft.resources.ResourceLocation;

public final class ExtraSkills {
    public static final RegistrySupplier<ManasSkill> MAGIC_AURA = register("magic_aura", new MagicAuraSkill());
    public static final RegistrySupplier<ManasSkill> MAGIC_DARKNESS_TRANSFORM = register("magic_darkness_transform", new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<ManasSkill> MAGIC_LIGHT_TRANSFORM = register("magic_light_transform", new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<ManasSkill> EARTH_DOMINATION = register("earth_domination", new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<ManasSkill> FLAME_DOMINATION = register("flame_domination", new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<ManasSkill> SPATIAL_DOMINATION = register("spatial_domination", new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<ManasSkill> WATER_DOMINATION = register("water_domination", new Skill(Skill.SkillType.EXTRA));
    public static final RegistrySupplier<ManasSkill> WIND_DOMINATION = register("wind_domination", new Skill(Skill.SkillType.EXTRA));

    private ExtraSkills() {
    }

    private static RegistrySupplier<ManasSkill> register(String name, ManasSkill skill) {
        return SkillAPI.getSkillRegistry().register(ResourceLocation.fromNamespaceAndPath("tensura", name), () -> skill);
    }

    public static void init() {
    }
}

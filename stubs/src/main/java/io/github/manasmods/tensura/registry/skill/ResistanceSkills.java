// Stand-in for Tensura (stubs/): the Tensura resistance and nullification skills the mod refers to.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import net.minecraft.resources.ResourceLocation;

public final class ResistanceSkills {
    public static final RegistrySupplier<ResistSkill> DARKNESS_ATTACK_RESISTANCE = register("darkness_attack_resistance", Element.DARKNESS, false);
    public static final RegistrySupplier<ResistSkill> DARKNESS_ATTACK_NULLIFICATION = register("darkness_attack_nullification", Element.DARKNESS, true);
    public static final RegistrySupplier<ResistSkill> LIGHT_ATTACK_RESISTANCE = register("light_attack_resistance", Element.LIGHT, false);
    public static final RegistrySupplier<ResistSkill> LIGHT_ATTACK_NULLIFICATION = register("light_attack_nullification", Element.LIGHT, true);
    public static final RegistrySupplier<ResistSkill> SPATIAL_ATTACK_RESISTANCE = register("spatial_attack_resistance", Element.SPACE, false);
    public static final RegistrySupplier<ResistSkill> SPATIAL_ATTACK_NULLIFICATION = register("spatial_attack_nullification", Element.SPACE, true);

    private ResistanceSkills() {
    }

    private static RegistrySupplier<ResistSkill> register(String name, Element element, boolean nullification) {
        return SkillAPI.getSkillRegistry().register(ResourceLocation.fromNamespaceAndPath("tensura", name), () -> new ResistSkill(element, nullification));
    }

    public static void init() {
    }
}

/*
 * Five extra skills are declared in the ManasCore skill registry. The static field initializers do
 * the registering as soon as the class initializes. The empty init method exists so that calling
 * it triggers that initialization, and with it every registration.
 */
package org.dorlanor.stextras.registary.skill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.ability.skill.extra.DarknessDominationSkill;
import org.dorlanor.stextras.ability.skill.extra.DarknessManipulationSkill;
import org.dorlanor.stextras.ability.skill.extra.KeenNoseSkill;
import org.dorlanor.stextras.ability.skill.extra.LightDominationSkill;
import org.dorlanor.stextras.ability.skill.extra.LightManipulationSkill;

public class STExtrasExtraSkills {
    public static final RegistrySupplier<KeenNoseSkill> KEEN_NOSE = register("keen_nose", KeenNoseSkill::new);
    public static final RegistrySupplier<DarknessManipulationSkill> DARKNESS_MANIPULATION = register("darkness_manipulation", DarknessManipulationSkill::new);
    public static final RegistrySupplier<DarknessDominationSkill> DARKNESS_DOMINATION  = register("darkness_domination", DarknessDominationSkill::new);
    public static final RegistrySupplier<LightManipulationSkill> LIGHT_MANIPULATION = register("light_manipulation", LightManipulationSkill::new);
    public static final RegistrySupplier<LightDominationSkill> LIGHT_DOMINATION = register("light_domination", LightDominationSkill::new);

    /**
     * The helper forms the id from the fixed namespace and the given path, so "keen_nose" becomes
     * "stextras:keen_nose". The supplier is handed on unevaluated, so each skill instance is
     * created by the registry.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> skill) {
        return SkillAPI.getSkillRegistry().register(ResourceLocation.fromNamespaceAndPath("stextras", name), skill);
    }

    /**
     * The body is empty on purpose. Invoking a static method forces the class initializer to run,
     * and that initializer registers the five fields above.
     */
    public static void init(){}

}

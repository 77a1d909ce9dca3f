// Stand-in for Tensura (stubs/): the battlewill arts (the three the mod patches).
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.battlewill.melee.EightPetalsFlashArt;
import io.github.manasmods.tensura.ability.battlewill.melee.FivePetalsThrustArt;
import io.github.manasmods.tensura.ability.battlewill.melee.RoaringLionPunchArt;
import net.minecraft.resources.ResourceLocation;

public final class Battlewills {
    public static final RegistrySupplier<EightPetalsFlashArt> EIGHT_PETALS_FLASH = SkillAPI.getSkillRegistry()
            .register(ResourceLocation.fromNamespaceAndPath("tensura", "eight_petals_flash"), EightPetalsFlashArt::new);
    public static final RegistrySupplier<FivePetalsThrustArt> FIVE_PETALS_THRUST = SkillAPI.getSkillRegistry()
            .register(ResourceLocation.fromNamespaceAndPath("tensura", "five_petals_thrust"), FivePetalsThrustArt::new);
    public static final RegistrySupplier<RoaringLionPunchArt> ROARING_LION_PUNCH = SkillAPI.getSkillRegistry()
            .register(ResourceLocation.fromNamespaceAndPath("tensura", "roaring_lion_punch"), RoaringLionPunchArt::new);

    private Battlewills() {
    }

    public static void init() {
    }
}

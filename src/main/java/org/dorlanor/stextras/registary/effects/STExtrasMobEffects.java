package org.dorlanor.stextras.registary.effects;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

import org.dorlanor.stextras.effect.skill.WispModeEffect;

/**
 * The mod's mob effects, in the "stextras" namespace. Entries exist only after
 * MOB_EFFECTS.register() runs in init.
 */
public final class STExtrasMobEffects {
    private static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create("stextras", Registries.MOB_EFFECT);

    public static final RegistrySupplier<MobEffect> WISP_MODE = MOB_EFFECTS.register("wisp_mode", WispModeEffect::new);

    /**
     * The sense Keen Nose gives while held. It does nothing on its own: KeenNoseOutlines outlines the
     * configured blocks on the client while the player has it, and its amplifier widens the radius.
     */
    public static final RegistrySupplier<MobEffect> EARTHEN_SENSE = MOB_EFFECTS.register("earthen_sense",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x8B6B3D) {});

    private STExtrasMobEffects() {}

    public static void init() {
        MOB_EFFECTS.register();
    }
}

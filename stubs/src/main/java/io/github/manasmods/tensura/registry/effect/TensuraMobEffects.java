// Stand-in for Tensura (stubs/): Tensura's mob effects (registered in the mob effect registry).
package io.github.manasmods.tensura.registry.effect;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class TensuraMobEffects {
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create("tensura", Registries.MOB_EFFECT);
    public static final RegistrySupplier<MobEffect> PARALYSIS = EFFECTS.register("paralysis", TensuraMobEffect::new);
    public static final RegistrySupplier<MobEffect> MOVEMENT_INTERFERENCE = EFFECTS.register("movement_interference", TensuraMobEffect::new);

    private TensuraMobEffects() {
    }

    public static Holder<MobEffect> getReference(RegistrySupplier<? extends MobEffect> effect) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect.get());
    }

    public static void init() {
        EFFECTS.register();
    }

    private static final class TensuraMobEffect extends MobEffect {
        private TensuraMobEffect() {
            super(MobEffectCategory.HARMFUL, 0x4B0082);
        }
    }
}

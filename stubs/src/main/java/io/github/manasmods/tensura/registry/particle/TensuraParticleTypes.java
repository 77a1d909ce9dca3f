// Stand-in for Tensura (stubs/): Tensura's particle types the mod spawns.
package io.github.manasmods.tensura.registry.particle;

import net.minecraft.core.particles.SimpleParticleType;

import java.util.function.Supplier;

public final class TensuraParticleTypes {
    public static final Supplier<SimpleParticleType> DARK_RED_LIGHTNING_SPARK = create();
    public static final Supplier<SimpleParticleType> SOLAR_FLASH = create();

    private TensuraParticleTypes() {
    }

    private static Supplier<SimpleParticleType> create() {
        // The type is only built here and never entered in the particle type registry, unlike
        // Tensura, which registers its particle types.
        SimpleParticleType type = new SimpleParticleType(false);
        return () -> type;
    }
}

// Stand-in for Minecraft (stubs/): the vanilla particle kinds the mod names.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    /**
     * Only these five vanilla kinds are registered, where Minecraft defines many more.
     */
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType FLASH = register("flash");
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType PORTAL = register("portal");

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}

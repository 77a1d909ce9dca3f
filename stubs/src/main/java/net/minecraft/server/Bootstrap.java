// Stand-in for Minecraft (stubs/): loads the vanilla registry classes once, so BuiltInRegistries hold their entries.
package net.minecraft.server;

public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private static final String[] VANILLA = {
        "net.minecraft.core.particles.ParticleTypes",
        "net.minecraft.sounds.SoundEvents",
        "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.effect.MobEffects",
        "net.minecraft.world.entity.EntityType",
        "net.minecraft.world.item.Items",
        "net.minecraft.stats.Stats",
    };

    private Bootstrap() {
    }

    public static void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // that part of the game has no stand-in
            }
        }
    }
}

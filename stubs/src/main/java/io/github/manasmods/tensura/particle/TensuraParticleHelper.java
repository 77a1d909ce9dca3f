// Stand-in for Tensura (stubs/): spawns particles through the server level.
package io.github.manasmods.tensura.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TensuraParticleHelper {
    private TensuraParticleHelper() {
    }

    public static void spawnServerParticles(Level level, ParticleOptions particle, double x, double y, double z, int count,
                                            double dx, double dy, double dz, double speed, boolean force) {
        if (level instanceof ServerLevel server) server.sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
    }

    public static void addServerParticlesAroundSelf(Entity entity, ParticleOptions particle, double radius) {
        spawnServerParticles(entity.level(), particle, entity.getX(), entity.getY() + entity.getBbHeight() / 2.0, entity.getZ(),
                20, radius, radius, radius, 0.1, false);
    }

    public static void spawnEnchantingTableParticle(Level level, Vec3 pos, ParticleOptions particle, int count) {
        spawnServerParticles(level, particle, pos.x, pos.y, pos.z, count, 0.5, 0.5, 0.5, 1.0, false);
    }
}

// Stand-in for Tensura (stubs/): turns a direction vector into a rotation (x = pitch, y = yaw, in degrees).
package io.github.manasmods.tensura.util;

import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public final class ObjectSelectionHelper {
    private ObjectSelectionHelper() {
    }

    public static Vec2 getRotFromVector(Vec3 direction) {
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        float pitch = (float) Math.toDegrees(-Math.atan2(direction.y, horizontal));
        float yaw = (float) Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0F;
        return new Vec2(pitch, yaw);
    }
}

// Stand-in for Minecraft (stubs/): a mob with an age (negative while a baby).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends PathfinderMob {
    private int age;

    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public boolean isBaby() { return age < 0; }
    public void setBaby(boolean baby) { this.age = baby ? -24000 : 0; }
}

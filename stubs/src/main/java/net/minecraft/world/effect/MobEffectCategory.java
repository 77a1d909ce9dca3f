// Stand-in for Minecraft (stubs/): whether an effect is good, bad or neutral.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}

// Stand-in for Minecraft (stubs/): which hand an action uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}

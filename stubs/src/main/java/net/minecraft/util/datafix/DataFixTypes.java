// Stand-in for Minecraft (stubs/): data-fixer type tags (no fixing is done here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, SAVED_DATA_COMMAND_STORAGE, SAVED_DATA_RAIDS
}

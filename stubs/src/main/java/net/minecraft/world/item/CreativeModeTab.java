// Stand-in for Minecraft (stubs/): a creative inventory tab (only its name here).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;

    public CreativeModeTab(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() { return displayName; }
}

// Stand-in for Minecraft (stubs/): a creative inventory tab holding a list of items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() { return displayName; }
    public List<ItemStack> getDisplayItems() { return displayItems; }
}

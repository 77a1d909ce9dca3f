// Stand-in for Architectury (stubs/): items added to creative tabs, kept per tab.
package dev.architectury.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class CreativeTabRegistry {
    private static final Map<ResourceKey<CreativeModeTab>, List<Supplier<? extends Item>>> APPENDED = new LinkedHashMap<>();

    private CreativeTabRegistry() {
    }

    @SafeVarargs
    public static void append(ResourceKey<CreativeModeTab> tab, Supplier<? extends Item>... items) {
        // The items are only recorded here for appended to return; Architectury adds them to the
        // tab's shown contents.
        APPENDED.computeIfAbsent(tab, t -> new ArrayList<>()).addAll(List.of(items));
    }

    public static List<Supplier<? extends Item>> appended(ResourceKey<CreativeModeTab> tab) {
        return List.copyOf(APPENDED.getOrDefault(tab, List.of()));
    }
}

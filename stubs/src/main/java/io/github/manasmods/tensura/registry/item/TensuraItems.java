// Stand-in for Tensura (stubs/): Tensura's items (the reset scrolls), registered in the item registry.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class TensuraItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create("tensura", Registries.ITEM);
    public static final RegistrySupplier<ResetScrollItem> RESET_SCROLL = ITEMS.register("reset_scroll",
            () -> new ResetScrollItem(ResetScrollItem.ResetType.RESET_ALL, new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));
    public static final RegistrySupplier<ResetScrollItem> RACE_RESET_SCROLL = ITEMS.register("race_reset_scroll",
            () -> new ResetScrollItem(ResetScrollItem.ResetType.RESET_RACE, new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));
    public static final RegistrySupplier<ResetScrollItem> SKILL_RESET_SCROLL = ITEMS.register("skill_reset_scroll",
            () -> new ResetScrollItem(ResetScrollItem.ResetType.RESET_SKILL, new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    private TensuraItems() {
    }

    public static void init() {
        ITEMS.register();
    }
}

/*
 * Two items are declared in a deferred item register under the "stextras" namespace. Each is then
 * listed in a creative tab that belongs to the "tensura" namespace. Both item factories run only
 * when the register is attached, which happens in init.
 */
package org.dorlanor.stextras.registary.item;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.tensura.item.TensuraToolTiers;
import io.github.manasmods.tensura.item.weapon.SimpleLongSwordItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

import org.dorlanor.stextras.item.misc.ElementResetItem;

public final class STExtrasItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create("stextras", Registries.ITEM);

    /**
     * These keys only point at tabs by id, "tensura:03-gears" and "tensura:08-miscellaneous". This
     * class does not create those tabs.
     */
    private static final ResourceKey<CreativeModeTab> TENSURA_GEARS_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath("tensura", "03-gears"));
    private static final ResourceKey<CreativeModeTab> TENSURA_MISC_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath("tensura", "08-miscellaneous"));

    /**
     * The sword is built lazily by this supplier when the registry fires. It uses the
     * PURE_MAGISTEEL tier, resists fire and has epic rarity.
     */
    public static final RegistrySupplier<Item> RIMURU_KATANA = ITEMS.register("rimuru_katana",
            () -> new SimpleLongSwordItem(
                    TensuraToolTiers.PURE_MAGISTEEL,
                    new Item.Properties()
                            .fireResistant()
                            .rarity(Rarity.EPIC)
            )
    );

    /**
     * The registry id is "stextras:elemental_reset_scroll", which differs from the field name.
     * Lookups by id must use the string.
     */
    public static final RegistrySupplier<Item> ELEMENT_RESET_SCROLL = ITEMS.register(
            "elemental_reset_scroll",
            ElementResetItem::new
    );

    private STExtrasItems() {}

    public static void init() {
        // The register is attached before the tab appends. The appends take suppliers rather than
        // item instances, so they do not need the items to exist yet.
        ITEMS.register();
        CreativeTabRegistry.append(TENSURA_GEARS_TAB, RIMURU_KATANA);
        CreativeTabRegistry.append(TENSURA_MISC_TAB, ELEMENT_RESET_SCROLL);
    }
}

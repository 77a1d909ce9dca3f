// Stand-in for Tensura (stubs/): a long sword made of a Tensura material (durability and damage from the material).
package io.github.manasmods.tensura.item.weapon;

import io.github.manasmods.tensura.item.TensuraToolTiers;
import net.minecraft.world.item.Item;

public class SimpleLongSwordItem extends Item {
    private final TensuraToolTiers tier;

    public SimpleLongSwordItem(TensuraToolTiers tier, Item.Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }

    public TensuraToolTiers getTier() {
        return tier;
    }
}

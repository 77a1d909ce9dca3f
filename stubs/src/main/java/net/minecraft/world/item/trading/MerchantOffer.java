// Stand-in for Minecraft (stubs/): one trade of a merchant (cost, result, uses).
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack result;
    private int uses;

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp) {
        this.result = result;
    }

    public ItemStack getResult() { return result; }
    public int getUses() { return uses; }
}

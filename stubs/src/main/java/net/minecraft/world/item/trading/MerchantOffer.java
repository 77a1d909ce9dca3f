// Stand-in for Minecraft (stubs/): one trade of a merchant (cost, result, uses).
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private int uses;

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp) {
        this.costA = costA;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
    }

    public ItemStack getCostA() { return costA; }
    public ItemStack getResult() { return result; }
    public int getUses() { return uses; }
    public int getMaxUses() { return maxUses; }
    public int getXp() { return xp; }
    public boolean isOutOfStock() { return uses >= maxUses; }
    public void increaseUses() { uses++; }
    public ItemStack assemble() { return result.copy(); }
}

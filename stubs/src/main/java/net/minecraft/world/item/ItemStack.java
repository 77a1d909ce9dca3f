// Stand-in for Minecraft (stubs/): a stack of items (item and count) with the use hooks it forwards to its item.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, true);
    @Nullable
    private final Item item;
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, true); }

    private ItemStack(@Nullable Item item, int count, boolean ignored) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public void consume(int n, @Nullable LivingEntity entity) {
        if (entity == null || !(entity instanceof Player p && p.hasInfiniteMaterials())) shrink(n);
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public Rarity getRarity() { return getItem().getRarity(); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        // Only item and count are copied, while a Minecraft copy also carries the stack's
        // components.
        ItemStack copy = new ItemStack(item, count, true);
        return copy;
    }

    public ItemStack copyWithCount(int n) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) copy.setCount(n);
        return copy;
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Only the items are compared, since these stacks carry no components; Minecraft also
        // requires equal components.
        return isSameItem(a, b);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // Use hooks.
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }
    public UseAnim getUseAnimation() { return getItem().getUseAnimation(this); }
    public void onUseTick(Level level, LivingEntity entity, int remaining) { getItem().onUseTick(level, entity, this, remaining); }
    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) { getItem().releaseUsing(this, level, entity, timeLeft); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }

    // Names.
    public String getDescriptionId() { return getItem().getDescriptionId(this); }

    // Saving.
    public CompoundTag save(CompoundTag tag) {
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        return tag;
    }

    public static ItemStack parseOptional(CompoundTag tag) {
        if (!tag.contains("id")) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        return item == null ? EMPTY : new ItemStack(item, Math.max(1, tag.getInt("count")));
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) { return parseOptional(tag); }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}

package org.dorlanor.stextras.quest.definition;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * One item stack given as a quest reward. JSON and NBT use the keys "id" and "count".
 */
public class QuestRewardItem {
    public ResourceLocation id;
    /** Values below 1 are given as 1 by the reward service. */
    public int count = 1;

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putInt("count", count);
        return tag;
    }

    public static QuestRewardItem fromNbt(CompoundTag tag) {
        QuestRewardItem item = new QuestRewardItem();
        item.id = ResourceLocation.parse(tag.getString("id"));
        item.count = tag.getInt("count");
        return item;
    }
}

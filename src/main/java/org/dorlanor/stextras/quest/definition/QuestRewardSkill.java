package org.dorlanor.stextras.quest.definition;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * One skill learned as a quest reward. JSON and NBT use the keys "id", "mastery",
 * "no_magicule_cost" and "remove_time".
 */
public class QuestRewardSkill {
    public ResourceLocation id;
    /** A negative value leaves the new skill at its default mastery. */
    public int mastery = -1;
    /** Tags the learned skill so using it costs no magicules. */
    public boolean noMagiculeCost;
    /** Ticks until the learned skill is removed again; -1 keeps it for good. */
    public int removeTime = -1;

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putInt("mastery", mastery);
        tag.putBoolean("no_magicule_cost", noMagiculeCost);
        tag.putInt("remove_time", removeTime);
        return tag;
    }

    public static QuestRewardSkill fromNbt(CompoundTag tag) {
        QuestRewardSkill skill = new QuestRewardSkill();
        skill.id = ResourceLocation.parse(tag.getString("id"));
        skill.mastery = tag.getInt("mastery");
        skill.noMagiculeCost = tag.getBoolean("no_magicule_cost");
        skill.removeTime = tag.getInt("remove_time");
        return skill;
    }
}

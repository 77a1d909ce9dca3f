/*
 * Holds the optional rewards of a quest and converts them to and from an NBT compound. toNbt
 * writes only the entries that isEmpty would count as used, and fromNbt reads back whichever keys
 * are present. An empty set therefore becomes an empty compound, and reading that compound gives a
 * set that isEmpty still reports as empty.
 */
package org.dorlanor.stextras.quest.definition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class QuestRewardSet {

    // All optional; null or <= 0 means "unused".
    public List<QuestRewardItem> items;
    public List<QuestRewardSkill> skills;
    public Integer re;
    public Integer xp;
    public Integer elementalMastery;
    public List<String> commands;

    public boolean isEmpty() {
        // A set is empty when every list is null or empty and every number is null or not
        // positive; for example re = 0 with xp = null and no lists counts as empty.
        return (items == null || items.isEmpty())
                && (skills == null || skills.isEmpty())
                && (re == null || re <= 0)
                && (xp == null || xp <= 0)
                && (elementalMastery == null || elementalMastery <= 0)
                && (commands == null || commands.isEmpty());
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        // Amounts of zero or less are left out, so xp = -5 is not written and comes back as null
        // after a read.
        if (re != null && re > 0) {
            tag.putInt("re", re);
        }
        if (xp != null && xp > 0) {
            tag.putInt("xp", xp);
        }
        if (elementalMastery != null && elementalMastery > 0) {
            tag.putInt("elemental_mastery", elementalMastery);
        }
        if (items != null && !items.isEmpty()) {
            ListTag itemList = new ListTag();
            for (QuestRewardItem item : items) {
                // Each item and skill writes its own compound through its own toNbt, in list
                // order.
                itemList.add(item.toNbt());
            }
            tag.put("items", itemList);
        }
        if (skills != null && !skills.isEmpty()) {
            ListTag skillList = new ListTag();
            for (QuestRewardSkill skill : skills) {
                skillList.add(skill.toNbt());
            }
            tag.put("skills", skillList);
        }
        if (commands != null && !commands.isEmpty()) {
            ListTag cmdList = new ListTag();
            for (String cmd : commands) {
                // Each command is stored as a string tag, keeping the list order.
                cmdList.add(StringTag.valueOf(cmd));
            }
            tag.put("commands", cmdList);
        }
        return tag;
    }

    public static QuestRewardSet fromNbt(CompoundTag tag) {
        QuestRewardSet rewards = new QuestRewardSet();
        // Numbers are set only when their key exists, so a missing key leaves the field null
        // rather than 0.
        if (tag.contains("re")) {
            rewards.re = tag.getInt("re");
        }
        if (tag.contains("xp")) {
            rewards.xp = tag.getInt("xp");
        }
        if (tag.contains("elemental_mastery")) {
            rewards.elementalMastery = tag.getInt("elemental_mastery");
        }
        // The three lists always come back non-null after a read, even when the key is absent,
        // unlike a newly constructed set, where they start as null.
        rewards.items = new ArrayList<>();
        if (tag.contains("items")) {
            // getList with TAG_COMPOUND yields an empty list when the stored list holds a
            // different element type, so such entries are not read.
            ListTag itemList = tag.getList("items", Tag.TAG_COMPOUND);
            for (int i = 0; i < itemList.size(); i++) {
                rewards.items.add(QuestRewardItem.fromNbt(itemList.getCompound(i)));
            }
        }
        rewards.skills = new ArrayList<>();
        if (tag.contains("skills")) {
            ListTag skillList = tag.getList("skills", Tag.TAG_COMPOUND);
            for (int i = 0; i < skillList.size(); i++) {
                rewards.skills.add(QuestRewardSkill.fromNbt(skillList.getCompound(i)));
            }
        }
        rewards.commands = new ArrayList<>();
        if (tag.contains("commands")) {
            ListTag cmdList = tag.getList("commands", Tag.TAG_STRING);
            for (int i = 0; i < cmdList.size(); i++) {
                rewards.commands.add(cmdList.getString(i));
            }
        }
        return rewards;
    }
}

/*
 * Converts QuestDefinition to and from a CompoundTag for sending definitions to clients, with
 * toNbt and fromNbt mirroring each other key by key. Unlike the JSON form, the tag carries id,
 * category and race itself, since the reader has no file path to derive them from. Optional ids
 * and enums go through putId/getId and putEnum/getEnum, which omit null on write and return null
 * when the key is absent. Id lists and tags travel as string list tags, and numeric and boolean
 * fields are always written.
 */
package org.dorlanor.stextras.quest.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestObjectiveType;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.definition.QuestRewardSet;
import org.dorlanor.stextras.quest.definition.QuestSubordinateMode;

/**
 * Quest definitions as NBT, for the definition sync to clients. Keys match the JSON keys. Null
 * fields are left out and read back as null, so every field survives a round trip (reward sets
 * as far as QuestRewardSet's own codec keeps them).
 */
public final class QuestDefinitionNbtCodec {

    private QuestDefinitionNbtCodec() {}

    public static CompoundTag toNbt(QuestDefinition quest) {
        CompoundTag tag = new CompoundTag();
        putId(tag, "id", quest.id);
        if (quest.name != null) tag.putString("name", quest.name);
        putEnum(tag, "creator", quest.creator);
        // Id lists are written even when empty, and their order is kept.
        tag.put("types", idList(quest.types));
        tag.put("damage_types", idList(quest.damageTypes));
        tag.put("damage_type_tags", idList(quest.damageTypeTags));
        tag.put("enchant_items", idList(quest.enchantItems));
        tag.put("enchantments", idList(quest.enchantments));
        // Ints are always written because fromNbt reads them with getInt, which gives 0 for a
        // missing key; a -1 stage bound would otherwise come back as 0 and close that side.
        tag.putInt("min_enchant_level", quest.minEnchantLevel);
        tag.putInt("max_enchant_level", quest.maxEnchantLevel);
        putId(tag, "spirit_level", quest.spiritLevel);
        tag.putInt("amount", quest.amount);
        if (quest.rewards != null) tag.put("rewards", quest.rewards.toNbt());
        putEnum(tag, "subordinate", quest.subordinate);
        if (quest.subordinateRewards != null) tag.put("subordinate_rewards", quest.subordinateRewards.toNbt());
        putEnum(tag, "category", quest.category);
        putEnum(tag, "rarity", quest.rarity);
        tag.putInt("prestige", quest.prestige);
        tag.putInt("cooldown_seconds", quest.cooldownSeconds);
        putId(tag, "race", quest.race);
        putEnum(tag, "element_type", quest.elementType);
        putEnum(tag, "mob_category", quest.mobCategory);
        // A null tags list writes nothing, and fromNbt then reads an empty list rather than null.
        if (quest.tags != null) {
            ListTag tags = new ListTag();
            for (String t : quest.tags) tags.add(StringTag.valueOf(t));
            tag.put("tags", tags);
        }
        tag.putInt("min_stage", quest.minStage);
        tag.putInt("max_stage", quest.maxStage);
        tag.putBoolean("stat_first", quest.statFirst);
        return tag;
    }

    public static QuestDefinition fromNbt(CompoundTag tag) {
        QuestDefinition quest = new QuestDefinition();
        quest.id = getId(tag, "id");
        quest.name = tag.contains("name") ? tag.getString("name") : null;
        quest.creator = getEnum(QuestObjectiveType.class, tag, "creator");
        quest.types = idList(tag, "types");
        quest.damageTypes = idList(tag, "damage_types");
        quest.damageTypeTags = idList(tag, "damage_type_tags");
        quest.enchantItems = idList(tag, "enchant_items");
        quest.enchantments = idList(tag, "enchantments");
        quest.minEnchantLevel = tag.getInt("min_enchant_level");
        quest.maxEnchantLevel = tag.getInt("max_enchant_level");
        quest.spiritLevel = getId(tag, "spirit_level");
        quest.amount = tag.getInt("amount");
        quest.rewards = tag.contains("rewards") ? QuestRewardSet.fromNbt(tag.getCompound("rewards")) : null;
        // subordinate reads back as null only if it was null when written; JSON-loaded quests
        // default it to NONE.
        quest.subordinate = getEnum(QuestSubordinateMode.class, tag, "subordinate");
        quest.subordinateRewards = tag.contains("subordinate_rewards")
                ? QuestRewardSet.fromNbt(tag.getCompound("subordinate_rewards")) : null;
        quest.category = getEnum(QuestCategory.class, tag, "category");
        quest.rarity = getEnum(QuestRarity.class, tag, "rarity");
        quest.prestige = tag.getInt("prestige");
        quest.cooldownSeconds = tag.getInt("cooldown_seconds");
        quest.race = getId(tag, "race");
        // element_type is read here by constant name, matching what putEnum wrote, not through
        // ElementalSoulType.fromString as in the JSON parser.
        quest.elementType = getEnum(ElementalSoulType.class, tag, "element_type");
        quest.mobCategory = getEnum(MobCategory.class, tag, "mob_category");
        List<String> tags = new ArrayList<>();
        // getList returns an empty list when the key is missing or does not hold strings, so tags
        // is never null after reading.
        ListTag tagList = tag.getList("tags", Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++) tags.add(tagList.getString(i));
        quest.tags = List.copyOf(tags);
        quest.minStage = tag.getInt("min_stage");
        quest.maxStage = tag.getInt("max_stage");
        quest.statFirst = tag.getBoolean("stat_first");
        return quest;
    }

    private static void putId(CompoundTag tag, String key, ResourceLocation id) {
        if (id != null) tag.putString(key, id.toString());
    }

    private static ResourceLocation getId(CompoundTag tag, String key) {
        // The contains check keeps an absent id null instead of parsing a default string.
        return tag.contains(key) ? ResourceLocation.parse(tag.getString(key)) : null;
    }

    /** Enums are stored by constant name. */
    private static void putEnum(CompoundTag tag, String key, Enum<?> value) {
        // Names are written exactly as name() returns them, and getEnum reads them back without
        // the trimming or case folding that the JSON parser applies.
        if (value != null) tag.putString(key, value.name());
    }

    private static <E extends Enum<E>> E getEnum(Class<E> type, CompoundTag tag, String key) {
        // A stored name with no matching constant in the reading side's enum throws
        // IllegalArgumentException.
        return tag.contains(key) ? Enum.valueOf(type, tag.getString(key)) : null;
    }

    private static ListTag idList(List<ResourceLocation> ids) {
        ListTag list = new ListTag();
        // Each id is written as its namespace:path string, which the reading overload turns back
        // into the same id with ResourceLocation.parse.
        for (ResourceLocation id : ids) list.add(StringTag.valueOf(id.toString()));
        return list;
    }

    private static List<ResourceLocation> idList(CompoundTag tag, String key) {
        List<ResourceLocation> out = new ArrayList<>();
        // Asking for TAG_STRING gives an empty list for a missing key, so absent id lists read
        // back as empty, mutable lists.
        ListTag list = tag.getList(key, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(ResourceLocation.parse(list.getString(i)));
        return out;
    }
}

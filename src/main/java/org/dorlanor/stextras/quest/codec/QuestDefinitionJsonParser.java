/*
 * Turns quest data-pack JSON into QuestDefinition objects: one quest per file through parseQuest,
 * or a list of race quests through parseRacePack. Both entry points pass each quest object to
 * readQuest, which fills every field from its key or from a fixed default. readQuest never sets id
 * or category; the callers assign them afterwards from the file key. Reward blocks go through
 * readRewards, and list-valued keys go through array, which also accepts a lone value.
 * parseRacePack also registers the pack's race in RacePrestigeMetadataRegistry while it parses.
 */
package org.dorlanor.stextras.quest.codec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestObjectiveType;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.definition.QuestRewardItem;
import org.dorlanor.stextras.quest.definition.QuestRewardSet;
import org.dorlanor.stextras.quest.definition.QuestRewardSkill;
import org.dorlanor.stextras.quest.definition.QuestSubordinateMode;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;

/**
 * Reads quest JSON from data/&lt;ns&gt;/st_quests/&lt;category&gt;/... Keys are the QuestDefinition
 * field names in snake_case; enum values are matched ignoring case. Any malformed value throws,
 * and QuestRegistry then logs and skips the whole file.
 */
public final class QuestDefinitionJsonParser {

    private QuestDefinitionJsonParser() {}

    /**
     * One quest per file. The id is the file's path key (for example stextras:daily/zombie_hunt)
     * and the category is its first folder.
     */
    public static QuestDefinition parseQuest(ResourceLocation virtualPath, JsonObject json) {
        // readQuest runs first and the id and category are set after it, so a quest file cannot
        // choose its own id or category.
        QuestDefinition quest = readQuest(json);
        quest.id = virtualPath;
        // Only the first path segment counts: stextras:daily/zombie_hunt gives "daily", and a key
        // without a slash passes its whole path.
        quest.category = QuestCategory.fromPath(virtualPath.getPath().split("/")[0]);
        return quest;
    }

    /**
     * A race pack: {"race": id, "soul_grade_reward": n (default 1), "quests": [quest, ...]}. Each
     * quest gets the pack's race, category RACE_PRESTIGE and the id &lt;file key&gt;/&lt;its "id",
     * or its index when absent&gt;. The race and its reward are registered even if no quest
     * passes validation later.
     */
    public static List<QuestDefinition> parseRacePack(ResourceLocation virtualPath, JsonObject json) {
        // A pack without "race" throws here, before anything is registered. Otherwise the next
        // line registers the race before any quest is read, so the registration stays even when a
        // later quest makes the parse throw.
        ResourceLocation race = ResourceLocation.parse(json.get("race").getAsString());
        RacePrestigeMetadataRegistry.INSTANCE.register(race, intOr(json, "soul_grade_reward", 1));

        List<QuestDefinition> quests = new ArrayList<>();
        // An absent "quests" key gives no quests. Unlike the array helper, a lone object here is
        // not wrapped, so getAsJsonArray throws on it.
        JsonArray array = json.has("quests") ? json.getAsJsonArray("quests") : new JsonArray();
        for (int i = 0; i < array.size(); i++) {
            JsonObject questJson = array.get(i).getAsJsonObject();
            QuestDefinition quest = readQuest(questJson);
            // Unnamed quests are keyed by their position, so for file key a:b the third entry
            // without "id" becomes a:b/2, and reordering the array renames such quests.
            String suffix = questJson.has("id") ? questJson.get("id").getAsString() : Integer.toString(i);
            quest.id = ResourceLocation.fromNamespaceAndPath(virtualPath.getNamespace(), virtualPath.getPath() + "/" + suffix);
            // readQuest sets neither category nor race, so both come only from the pack.
            quest.category = QuestCategory.RACE_PRESTIGE;
            quest.race = race;
            quests.add(quest);
        }
        return quests;
    }

    /**
     * An absent key takes a fixed default: -1 for the enchant levels, cooldown and stage bounds; 0
     * for amount and prestige; false for stat_first; null for name, creator, spirit_level, rewards
     * and mob_category. A missing creator is later rejected by QuestDefinitionValidator.
     */
    private static QuestDefinition readQuest(JsonObject json) {
        QuestDefinition quest = new QuestDefinition();
        quest.name = stringOr(json, "name", null);
        quest.creator = enumOr(QuestObjectiveType.class, json, "creator", null);
        quest.types = idList(json, "types");
        quest.damageTypes = idList(json, "damage_types");
        quest.damageTypeTags = idList(json, "damage_type_tags");
        quest.enchantItems = idList(json, "enchant_items");
        quest.enchantments = idList(json, "enchantments");
        quest.minEnchantLevel = intOr(json, "min_enchant_level", -1);
        quest.maxEnchantLevel = intOr(json, "max_enchant_level", -1);
        quest.spiritLevel = idOr(json, "spirit_level");
        quest.amount = intOr(json, "amount", 0);
        quest.rewards = json.has("rewards") ? readRewards(json.getAsJsonObject("rewards")) : null;
        quest.subordinate = enumOr(QuestSubordinateMode.class, json, "subordinate", QuestSubordinateMode.NONE);
        // When subordinate_rewards is absent, the field keeps whatever QuestDefinition initializes
        // it to, whereas an absent rewards key sets null explicitly.
        if (json.has("subordinate_rewards")) {
            quest.subordinateRewards = readRewards(json.getAsJsonObject("subordinate_rewards"));
        }
        // Rarity only steers daily, weekly and elemental picks, so it may be left out elsewhere.
        quest.rarity = enumOr(QuestRarity.class, json, "rarity", QuestRarity.NOVICE);
        quest.prestige = intOr(json, "prestige", 0);
        quest.cooldownSeconds = intOr(json, "cooldown_seconds", -1);
        // element_type goes through ElementalSoulType.fromString rather than enumOr, so that
        // method's matching rules apply to it.
        if (json.has("element_type")) {
            quest.elementType = ElementalSoulType.fromString(json.get("element_type").getAsString());
        }
        quest.mobCategory = enumOr(MobCategory.class, json, "mob_category", null);
        List<String> tags = new ArrayList<>();
        for (JsonElement e : array(json, "tags")) tags.add(e.getAsString());
        // List.copyOf makes tags unmodifiable, while the id lists above stay mutable ArrayLists.
        quest.tags = List.copyOf(tags);
        // With the -1 defaults, both sides stay open in RepeatableQuestService.inStage; for
        // example, min_stage 2 alone admits Soul Grade 2 and above.
        quest.minStage = intOr(json, "min_stage", -1);
        quest.maxStage = intOr(json, "max_stage", -1);
        quest.statFirst = json.has("stat_first") && json.get("stat_first").getAsBoolean();
        return quest;
    }

    /**
     * {"items": [{"id", "count"}], "skills": [{"id", "mastery", "no_magicule_cost",
     * "remove_time"}], "xp", "re", "elemental_mastery", "commands": [...]}, all optional.
     */
    private static QuestRewardSet readRewards(JsonObject json) {
        // The three lists are never null here and are empty when their key is absent. xp, re and
        // elemental_mastery stay null when absent, so a missing value stays distinct from an
        // explicit 0.
        QuestRewardSet rewards = new QuestRewardSet();
        rewards.items = new ArrayList<>();
        for (JsonElement e : array(json, "items")) {
            JsonObject o = e.getAsJsonObject();
            QuestRewardItem item = new QuestRewardItem();
            // An entry without "id" throws here, so a parsed reward item never reaches the
            // validator with a null id.
            item.id = ResourceLocation.parse(o.get("id").getAsString());
            // count defaults to 1; mastery and remove_time below default to -1.
            item.count = intOr(o, "count", 1);
            rewards.items.add(item);
        }
        rewards.skills = new ArrayList<>();
        for (JsonElement e : array(json, "skills")) {
            JsonObject o = e.getAsJsonObject();
            QuestRewardSkill skill = new QuestRewardSkill();
            skill.id = ResourceLocation.parse(o.get("id").getAsString());
            skill.mastery = intOr(o, "mastery", -1);
            skill.noMagiculeCost = o.has("no_magicule_cost") && o.get("no_magicule_cost").getAsBoolean();
            skill.removeTime = intOr(o, "remove_time", -1);
            rewards.skills.add(skill);
        }
        rewards.xp = json.has("xp") ? json.get("xp").getAsInt() : null;
        rewards.re = json.has("re") ? json.get("re").getAsInt() : null;
        rewards.elementalMastery = json.has("elemental_mastery") ? json.get("elemental_mastery").getAsInt() : null;
        rewards.commands = new ArrayList<>();
        for (JsonElement e : array(json, "commands")) rewards.commands.add(e.getAsString());
        return rewards;
    }

    /** A missing key gives an empty array, and a single value counts as a one-element array. */
    private static JsonArray array(JsonObject json, String key) {
        if (!json.has(key)) return new JsonArray();
        JsonElement value = json.get(key);
        if (value.isJsonArray()) return value.getAsJsonArray();
        // For example, "tags": "boss" becomes ["boss"], while an existing array such as ["a:x",
        // "a:y"] is returned unchanged.
        JsonArray single = new JsonArray();
        single.add(value);
        return single;
    }

    private static List<ResourceLocation> idList(JsonObject json, String key) {
        List<ResourceLocation> out = new ArrayList<>();
        // Each entry must be a string that ResourceLocation.parse accepts, or the whole file
        // fails.
        for (JsonElement e : array(json, key)) out.add(ResourceLocation.parse(e.getAsString()));
        return out;
    }

    private static ResourceLocation idOr(JsonObject json, String key) {
        return json.has(key) ? ResourceLocation.parse(json.get(key).getAsString()) : null;
    }

    private static String stringOr(JsonObject json, String key, String fallback) {
        return json.has(key) ? json.get(key).getAsString() : fallback;
    }

    private static int intOr(JsonObject json, String key, int fallback) {
        return json.has(key) ? json.get(key).getAsInt() : fallback;
    }

    /** An unknown name throws IllegalArgumentException. */
    private static <E extends Enum<E>> E enumOr(Class<E> type, JsonObject json, String key, E fallback) {
        if (!json.has(key)) return fallback;
        // Trimming and upper-casing with Locale.ROOT make " novice " match NOVICE whatever the
        // server's default locale is, which matters for letters such as i under Turkish case
        // rules.
        return Enum.valueOf(type, json.get(key).getAsString().trim().toUpperCase(Locale.ROOT));
    }
}

/*
 * Holds everything known about one quest as public mutable fields: its identity, objective
 * settings, rewards, repeat and race prestige data, and stage bounds. Whoever builds a definition
 * sets the fields directly, and the two NBT methods hand the whole object to
 * QuestDefinitionNbtCodec in each direction.
 */
package org.dorlanor.stextras.quest.definition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.quest.codec.QuestDefinitionNbtCodec;

public class QuestDefinition {

    /* -------- identity -------- */
    public ResourceLocation id;
    public String name;

    /* -------- objective -------- */
    public QuestObjectiveType creator;

    public List<ResourceLocation> types = new ArrayList<>();

    public List<ResourceLocation> damageTypes = new ArrayList<>();
    public List<ResourceLocation> damageTypeTags = new ArrayList<>();
    public List<ResourceLocation> enchantItems = new ArrayList<>();
    public List<ResourceLocation> enchantments = new ArrayList<>();
    /**
     * Both enchant level bounds default to -1 until a value is set.
     */
    public int minEnchantLevel = -1;
    public int maxEnchantLevel = -1;

    public ResourceLocation spiritLevel;

    public int amount;

    /* -------- rewards -------- */
    public QuestRewardSet rewards;

    /* ----- Repeatable Quest Support ----- */
    public QuestSubordinateMode subordinate = QuestSubordinateMode.NONE;
    /**
     * Starts as an empty reward set rather than null, so isEmpty() on it returns true until
     * rewards are added.
     */
    public QuestRewardSet subordinateRewards = new QuestRewardSet();
    public QuestCategory category;
    public QuestRarity rarity;
    public int prestige;
    /**
     * Stays -1 when no cooldown is given.
     */
    public int cooldownSeconds = -1;

    /* ----- Race Prestige Support ----- */
    public ResourceLocation race;
    public ElementalSoulType elementType;
    public MobCategory mobCategory;

    /**
     * List.of() is immutable, so code must assign a new list here rather than add to this default.
     */
    public List<String> tags = List.of();

    /* -------- stage constraints (negative means unbounded) -------- */
    public int minStage = -1;

    public int maxStage = -1;

    public boolean statFirst = false;

    /* -------- helpers -------- */

    public boolean noAmountRequired() {
        // Returns true only for the MASTER objective type, whatever value amount holds.
        return this.creator == QuestObjectiveType.MASTER;
    }

    public boolean hasStageConstraint() {
        // Either bound alone is enough: minStage 3 with maxStage -1 counts as constrained, while
        // both at -1 do not.
        return minStage >= 0 || maxStage >= 0;
    }

    public CompoundTag toNbt() {
        return QuestDefinitionNbtCodec.toNbt(this);
    }

    public static QuestDefinition fromNbt(CompoundTag tag) {
        return QuestDefinitionNbtCodec.fromNbt(tag);
    }

}

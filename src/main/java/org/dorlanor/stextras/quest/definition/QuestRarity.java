package org.dorlanor.stextras.quest.definition;

import net.minecraft.ChatFormatting;

/**
 * Quest rarity. Declaration order is the sort and roll order (novice to master), so new constants
 * must keep it.
 */
public enum QuestRarity {
    NOVICE(ChatFormatting.WHITE),
    ADEPT(ChatFormatting.GREEN),
    INTERMEDIATE(ChatFormatting.AQUA),
    EXPERT(ChatFormatting.LIGHT_PURPLE),
    MASTER(ChatFormatting.GOLD);

    private final ChatFormatting color;

    QuestRarity(ChatFormatting color) {
        this.color = color;
    }

    /** Colour of the quest name in tooltips. */
    public ChatFormatting color() {
        return color;
    }
}

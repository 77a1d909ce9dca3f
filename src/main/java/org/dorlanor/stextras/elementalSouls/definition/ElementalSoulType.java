package org.dorlanor.stextras.elementalSouls.definition;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/**
 * Names the elemental soul kinds, each with a display name and an RGB colour, and BATTLE is the
 * single kind that is not a normal element. id lowercases the constant name, and fromString parses
 * such names leniently.
 */
public enum ElementalSoulType {
    FIRE("Fire", 0xFFAA00),
    WATER("Water", 0x5555FF),
    WIND("Wind", 0xC1F4CD),
    EARTH("Earth", 0xC99B46),
    SPATIAL("Spatial", 0x6A00A8),
    LIGHT("Light", 0xFFFF55),
    DARK("Dark", 0xBB66FF),
    BATTLE("Battle", 0xAAAAAA);

    private final String displayName;
    private final int color;

    ElementalSoulType(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }

    public boolean isBattle() {
        return this == BATTLE;
    }

    public boolean isNormalElement() {
        return this != BATTLE;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String displayName() {
        return displayName;
    }

    public String soulName() {
        return displayName + " Soul";
    }

    /**
     * Searches linearly for a ChatFormatting whose colour equals this exact RGB value. For
     * example, FIRE's 0xFFAA00 matches GOLD, while WIND's value matches no entry and falls back to
     * WHITE.
     */
    public ChatFormatting chatColor() {
        for (ChatFormatting formatting : ChatFormatting.values()) {
            Integer formattingColor = formatting.getColor();
            if (formattingColor != null && formattingColor == color) {
                return formatting;
            }
        }
        return ChatFormatting.WHITE;
    }

    public int soulColor() {
        return color;
    }

    public static ElementalSoulType fromString(String value) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("Missing elemental soul type");
        }

        // The input is trimmed, hyphens and spaces become underscores, and the result is
        // upper-cased, so " fire " becomes FIRE. An unknown name makes valueOf throw
        // IllegalArgumentException.
        String normalized = value.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT);
        return ElementalSoulType.valueOf(normalized);
    }
}

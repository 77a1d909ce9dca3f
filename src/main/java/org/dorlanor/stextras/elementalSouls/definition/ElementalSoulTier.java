/*
 * Ranks elemental soul tiers from NONE to SUPREME. Each tier carries its level, the soul grade
 * level it requires, a normal multiplier and a mastery cap. canEvolve allows evolution only for a
 * tier above NONE and below SUPREME whose mastery has reached its cap. nextTier and previousTier
 * step one tier at a time and clamp at both ends.
 */
package org.dorlanor.stextras.elementalSouls.definition;

public enum ElementalSoulTier {
    NONE(0, 0, 0.0D, 0),
    LESSER(1, 1, 1.5D, 100_000),
    MEDIUM(2, 2, 2.0D, 175_000),
    HIGH(3, 3, 3.0D, 250_000),
    GREATER(4, 4, 4.0D, 500_000),
    GRAND(5, 5, 5.0D, 750_000),
    SUPREME(6, 6, 6.0D, 1_000_000);

    private final int level;
    private final int requiredSoulGradeLevel;
    private final double normalMultiplier;
    private final int maxMastery;

    ElementalSoulTier(int level, int requiredSoulGradeLevel, double normalMultiplier, int maxMastery) {
        this.level = level;
        this.requiredSoulGradeLevel = requiredSoulGradeLevel;
        this.normalMultiplier = normalMultiplier;
        this.maxMastery = maxMastery;
    }

    public int level() {
        return level;
    }

    public int requiredSoulGradeLevel() {
        return requiredSoulGradeLevel;
    }

    public double normalMultiplier() {
        return normalMultiplier;
    }

    public int maxMastery() {
        return maxMastery;
    }

    /**
     * NONE has a cap of 0, so it never reports maxed mastery. For example, HIGH is maxed at
     * mastery 250,000 but not at 249,999.
     */
    public boolean hasMaxMastery() {
        return maxMastery > 0;
    }

    public boolean isMasteryMaxed(int mastery) {
        return hasMaxMastery() && mastery >= maxMastery;
    }

    /**
     * This compares levels rather than ordinals, though the two match here because levels run from
     * 0 to 6 in declaration order.
     */
    public boolean atLeast(ElementalSoulTier other) {
        return this.level >= other.level;
    }

    public boolean isHighestTier() {
        return this == SUPREME;
    }

    public ElementalSoulTier nextTier() {
        return switch (this) {
            case NONE -> LESSER;
            case LESSER -> MEDIUM;
            case MEDIUM -> HIGH;
            case HIGH -> GREATER;
            case GREATER -> GRAND;
            case GRAND -> SUPREME;
            // SUPREME maps to itself, so repeated stepping stops at the top.
            case SUPREME -> SUPREME;
        };
    }

    public ElementalSoulTier previousTier() {
        return switch (this) {
            // NONE and LESSER both step down to NONE.
            case NONE, LESSER -> NONE;
            case MEDIUM -> LESSER;
            case HIGH -> MEDIUM;
            case GREATER -> HIGH;
            case GRAND -> GREATER;
            case SUPREME -> GRAND;
        };
    }

    public boolean canEvolve(int mastery) {
        return this != NONE && !isHighestTier() && isMasteryMaxed(mastery);
    }
}

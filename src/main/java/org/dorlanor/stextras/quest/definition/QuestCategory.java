/*
 * Maps the first folder segment of a quest resource path to one of the fixed quest categories,
 * matching without regard to case and rejecting any segment it does not know.
 */
package org.dorlanor.stextras.quest.definition;

public enum QuestCategory {
    DAILY, WEEKLY, REQUIRED, REPEATABLE, RACE_PRESTIGE, ELEMENTAL_SOULS;

    /** top-level folder name in resources */
    public static QuestCategory fromPath(String first) {
        // Lowercasing first means "Daily" and "DAILY" both give DAILY, while a segment such as
        // "dailies" reaches the default branch and throws with the segment in the message.
        switch (first.toLowerCase()) {
            case "daily":             return DAILY;
            case "weekly":            return WEEKLY;
            case "required":          return REQUIRED;
            case "repeatable":        return REPEATABLE;
            case "race_prestige":     return RACE_PRESTIGE;
            case "elemental_souls":   return ELEMENTAL_SOULS;
            default: throw new IllegalArgumentException("Unknown category in path: " + first);
        }
    }
}

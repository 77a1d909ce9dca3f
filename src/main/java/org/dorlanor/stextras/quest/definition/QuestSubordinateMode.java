package org.dorlanor.stextras.quest.definition;

/**
 * Whether actions of a player's subordinates (entities the player owns) count for the player's
 * quest. When a subordinate makes the final progress, it also receives the quest's
 * subordinate_rewards.
 */
public enum QuestSubordinateMode {
    /** Only the player's own actions count. */
    NONE,
    /** The player's own actions and their subordinates' actions both count. */
    ALLOWED,
    /** Only subordinates' actions count. */
    ONLY
}

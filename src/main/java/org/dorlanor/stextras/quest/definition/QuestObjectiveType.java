package org.dorlanor.stextras.quest.definition;

/**
 * What a quest counts. Written in quest JSON as the lower-case name under "creator".
 */
public enum QuestObjectiveType {
    /**
     * Kills credited to the player (or, with a subordinate mode, to their subordinates). types
     * holds entity ids; mob_category, tags, damage_types and damage_type_tags narrow it further.
     */
    KILL,
    /**
     * Mastering a skill. types holds skill ids, and an empty list accepts any skill. No amount is
     * needed: one mastered skill completes the quest.
     */
    MASTER
}

package org.dorlanor.stextras.storage.quest;

/**
 * Server-side access to a player's quest storage. ServerPlayerMixin puts it onto ServerPlayer and
 * returns its live instance.
 */
public interface ISTExtrasQuests {
    STExtrasQuestStorage stextras$getQuests();
}

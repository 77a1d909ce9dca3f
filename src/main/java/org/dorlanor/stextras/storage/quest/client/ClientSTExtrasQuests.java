package org.dorlanor.stextras.storage.quest.client;

import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * Client copy of the quest storage. LocalPlayerMixin puts it onto LocalPlayer, and STExtrasQuestSync
 * fills it.
 */
public interface ClientSTExtrasQuests {
    STExtrasQuestStorage stextras$clientQuests();
}

/*
 * Gives players their elemental souls: a first soul once base requirements are met, then a second
 * one when they qualify. Joining, race evolution, soul grade changes, mastering a required
 * domination skill and prestige events all trigger tryUpdateElementalSouls. On a reset, souls the
 * player has not confirmed are wiped together with their elemental quests before any re-roll.
 * confirmElementalSouls sets a stored flag that makes the wipe skip the player from then on.
 */
package org.dorlanor.stextras.handler;

import dev.architectury.event.events.common.PlayerEvent;

import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulMessages;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulRequirements;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulRules;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;

/**
 * Main rolling and confirmation flow for Elemental Souls.
 */
public final class ElementalSoulsHandler {
    /**
     * Prevents registering the listeners twice, and stays false while the feature is disabled.
     */
    private static boolean initialized = false;

    public static void init() {
        if (initialized || !ElementalSoulsFeature.isEnabled()) return;

        initialized = true;

        PlayerEvent.PLAYER_JOIN.register(ElementalSoulsHandler::tryUpdateElementalSouls);

        // The wipe runs before the update, so an unconfirmed player re-rolls against the new race.
        STPlayerEvents.RACE_EVOLVE.register((player, race) -> {
            clearUnconfirmedAfterReset(player);
            tryUpdateElementalSouls(player);
        });

        STPlayerEvents.SOUL_GRADE_CHANGED.register((player, before, after) -> {
            tryUpdateElementalSouls(player);
        });

        // Only skills that the requirements treat as required dominations cause a re-check.
        STPlayerEvents.SKILL_MASTERED.register((entity, skill) -> {
            if (!(entity instanceof ServerPlayer player)) return;
            if (skill == null) return;

            if (ElementalSoulRequirements.isRequiredDomination(skill.getSkillId())) {
                tryUpdateElementalSouls(player);
            }
        });

        // Plain prestige only wipes unconfirmed souls, while the prestige-level event both wipes
        // and re-rolls.
        STPlayerEvents.PRESTIGE.register(ElementalSoulsHandler::clearUnconfirmedAfterReset);

        STPlayerEvents.PRESTIGE_LEVEL.register((player, prestigeLevel) -> {
            clearUnconfirmedAfterReset(player);
            tryUpdateElementalSouls(player);
        });
    }

    /**
     * Tries to assign missing Elemental Souls.
     * If no soul exists, rolls the first one (Battle when the mapped element is Battle).
     * If one soul exists and the player qualifies for a second soul, rolls the second.
    */
    public static boolean tryUpdateElementalSouls(ServerPlayer player) {
        if (!ElementalSoulsFeature.isEnabled()) return false;
        if (player == null || player.server == null) return false;

        ElementalSoulRequirements.Check check = ElementalSoulRequirements.check(player);

        if (!check.baseRequirementsMet()) return false;

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(player);

        boolean changed = false;

        // When no first element can be resolved, the method returns before the second-soul step,
        // so a player never gets a second soul without a first.
        if (!storage.hasElementalSouls()) {
            ElementalSoulType firstElement = resolveFirstElement(player, check);

            if (firstElement == null) return false;

            changed = addElement(player, storage, firstElement, true);
        }

        // The non-short-circuit |= always runs the second-soul attempt, so one call can grant both
        // souls if the player qualifies.
        changed |= tryAddSecondElement(player, storage, check);

        // A single sync covers one or both additions.
        if (changed) {
            STExtrasPlayerStorageSync.sync(player);
        }

        return changed;
    }

    /**
     * Locks in current Elemental Souls and keeps them through future cleanup.
     */
    public static boolean confirmElementalSouls(ServerPlayer player) {
        if (!ElementalSoulsFeature.isEnabled()) return false;

        if (player == null) return false;

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(player);

        // Returns false without changes when there is nothing to confirm or the souls are already
        // confirmed.
        if (!storage.hasElementalSouls() || storage.isConfirmed()) return false;

        ElementalSoulRequirements.Check check = ElementalSoulRequirements.check(player);

        if (!check.baseRequirementsMet()) return false;

        storage.setConfirmed(true);
        STExtrasPlayerStorageSync.sync(player);

        return true;
    }

    /**
     * Clears unconfirmed Elemental Souls and their elemental quests after a reset.
     */
    public static boolean clearUnconfirmedAfterReset(ServerPlayer player) {
        if (!ElementalSoulsFeature.isEnabled()) return false;

        if (player == null) return false;

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(player);

        // Confirmed souls survive resets, and a player with no souls has nothing to clear.
        if (storage.isConfirmed() || !storage.hasElementalSouls()) return false;

        // This is called while the souls are still stored, before the storage is cleared below.
        PlayerQuestAssignmentService.clearElementalQuestsForCurrentSouls(player);

        storage.clearElementalSouls();
        STExtrasPlayerStorageSync.sync(player);

        return true;
    }

    public static ElementalSoulRequirements.Check getRequirementCheck(ServerPlayer player) {
        return ElementalSoulRequirements.check(player);
    }

    /**
     * Resolves the first Elemental Soul.
     * Normal first-soul rolls are restricted by ElementalSoulRequirements and can fail.
     * Battle is only granted when the requirements allow it; it is never replaced
     * by a normal element.
     */
    private static ElementalSoulType resolveFirstElement(ServerPlayer player, ElementalSoulRequirements.Check check) {
        // A Battle mapping is granted only if Battle is allowed and otherwise yields null, never
        // another element. With no mapping, a random normal element is rolled.
        ElementalSoulType mappedElement = check.mappedElement();

        if (mappedElement == ElementalSoulType.BATTLE) {
            return check.canHaveBattleElement() ? ElementalSoulType.BATTLE : null;
        }

        if (!check.canHaveFirstElement()) return null;

        return mappedElement != null
            ? mappedElement
            : ElementalSoulRules.getRandomNormalElement(player.getRandom());
    }

    private static boolean tryAddSecondElement(
            ServerPlayer player,
            STExtrasElementalSoulStorage storage,
            ElementalSoulRequirements.Check check
    ) {
        // The second soul is only rolled when exactly one soul exists, and a Battle first soul
        // never gets a second.
        if (!check.canHaveSecondElement()) return false;
        if (storage.getElementalSouls().size() != 1) return false;

        ElementalSoulEntry firstEntry = storage.getElementalSouls().getFirst();

        if (firstEntry.getType() == ElementalSoulType.BATTLE) return false;

        ElementalSoulType secondElement = ElementalSoulRules.secondSoul(player.getRandom(), firstEntry.getType());

        return secondElement != null && addElement(player, storage, secondElement, false);
    }

    private static boolean addElement(
            ServerPlayer player,
            STExtrasElementalSoulStorage storage,
            ElementalSoulType element,
            boolean firstElement
    ) {
        // Every new soul starts as the lesser soul built by the rules class. The message and quest
        // roll happen only when storage accepts it, so a rejected duplicate returns false quietly.
        boolean added = storage.addElementalSoul(ElementalSoulRules.createLesserSoul(element));

        if (!added) return false;

        if (firstElement) {
            sendFirstElementMessage(player, element);
        } else {
            sendSecondElementMessage(player, element);
        }

        PlayerQuestAssignmentService.rollElementalQuests(player, element);

        return true;
    }

    private static void sendFirstElementMessage(ServerPlayer player, ElementalSoulType element) {
        ElementalSoulMessages.sendInfo(player,
                ElementalSoulMessages.normal("You awakened ")
                        .append(ElementalSoulMessages.soulNameWithSuffix(element))
                        .append(ElementalSoulMessages.normal("."))
        );
    }

    private static void sendSecondElementMessage(ServerPlayer player, ElementalSoulType element) {
        ElementalSoulMessages.sendInfo(player,
                ElementalSoulMessages.normal("You awakened a second element: ")
                        .append(ElementalSoulMessages.soulNameWithSuffix(element))
                        .append(ElementalSoulMessages.normal("."))
        );
    }

    private ElementalSoulsHandler() {
    }
}

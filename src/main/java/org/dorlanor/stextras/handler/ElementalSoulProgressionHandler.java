/*
 * Grants mastery to a player's existing elemental souls and evolves a soul to its next tier once
 * its mastery is maxed. A death listener credits player kills of Tensura entities, maps the damage
 * to an element and passes the amount to addMastery. addMastery asks canGainMastery before storing
 * the mastery, then always tries evolve, which re-runs the canEvolve checks before changing
 * storage. Each successful change is followed by a client sync, and EvolveResult reports to
 * callers whether evolving was possible, whether it happened and the tiers involved.
 */
package org.dorlanor.stextras.handler;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.config.STElementalSoulsConfig;
import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulMessages;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulRequirements;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;

public final class ElementalSoulProgressionHandler {
    /**
     * Both configs are fetched once when the class loads, and every later check reads these same
     * instances.
     */
    private static final STElementalSoulsConfig CONFIG = ConfigRegistry.getConfig(STElementalSoulsConfig.class);
    private static final STPrestigeConfig PRESTIGE_CONFIG = ConfigRegistry.getConfig(STPrestigeConfig.class);

    /**
     * Battle is the only type with this minimum; getRequiredSoulGradeLevel raises its requirement
     * to this floor.
     */
    private static final int BATTLE_MINIMUM_SOUL_GRADE_LEVEL = 3;
    /**
     * If the feature is off when init runs, the flag stays false, so a later init call can still
     * register the listener. Once the flag is set, further calls cannot register the listener
     * twice.
     */
    private static boolean initialized = false;

    public static void init() {
        if (initialized || !ElementalSoulsFeature.isEnabled()) return;

        initialized = true;
        registerKillMasteryListener();
    }

    /**
     * Returns true when mastery was stored or when the soul evolved. A non-positive amount returns
     * false before evolve is tried, so a zero grant never triggers evolution.
     */
    public static boolean addMastery(ServerPlayer player, ElementalSoulType element, int amount) {
        if (!ElementalSoulsFeature.isEnabled()) return false;
        if (player == null || element == null || amount <= 0) return false;

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(player);
        ElementalSoulEntry entry = storage.getElementalSoul(element).orElse(null);

        if (entry == null) return false;

        // The && short-circuits: storage is only touched when the player may gain mastery for the
        // soul's current tier.
        boolean masteryChanged = canGainMastery(player, entry)
                && storage.addMastery(element, amount);

        // Evolution is tried even when no mastery was added, so an entry that is already maxed
        // evolves on the next positive grant.
        EvolveResult evolveResult = evolve(player, element);

        // evolve has already synced, so returning here avoids a second sync.
        if (evolveResult.evolved()) {
            return true;
        }

        if (masteryChanged) {
            STExtrasPlayerStorageSync.sync(player);
        }

        return masteryChanged;
    }

    /**
     * Zero is accepted, so mastery can be reset. Unlike addMastery, this never tries to evolve the
     * soul.
     */
    public static boolean setMastery(ServerPlayer player, ElementalSoulType element, int mastery) {
        if (!ElementalSoulsFeature.isEnabled()) return false;
        if (player == null || element == null || mastery < 0) return false;

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(player);
        Optional<ElementalSoulEntry> optionalEntry = storage.getElementalSoul(element);

        if (optionalEntry.isEmpty()) return false;

        ElementalSoulEntry entry = optionalEntry.get();

        if (!canGainMastery(player, entry)) return false;

        boolean changed = storage.setMastery(element, mastery);

        if (changed) {
            STExtrasPlayerStorageSync.sync(player);
        }

        return changed;
    }

    /**
     * A player who does not own the soul gets false, not an error.
     */
    public static boolean canGainMastery(ServerPlayer player, ElementalSoulType element) {
        if (!ElementalSoulsFeature.isEnabled()) return false;
        if (player == null || element == null) return false;

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(player);

        return storage.getElementalSoul(element)
                .map(entry -> canGainMastery(player, entry))
                .orElse(false);
    }

    /**
     * Gates mastery on the soul's current tier. For example, a non-Battle soul whose tier level is
     * 2 needs soul grade level 2 or more, while a Battle soul at that tier needs 3.
     */
    public static boolean canGainMastery(ServerPlayer player, ElementalSoulEntry entry) {
        if (!ElementalSoulsFeature.isEnabled()) return false;
        if (player == null || entry == null || entry.getType() == null) return false;

        ElementalSoulTier tier = entry.getTier();

        if (tier == null || tier == ElementalSoulTier.NONE) return false;

        ElementalSoulRequirements.Check check = ElementalSoulRequirements.check(player);

        if (!check.baseRequirementsMet()) return false;

        return check.soulGradeLevel() >= getRequiredSoulGradeLevel(entry.getType(), tier);
    }

    /**
     * Failures found before the entry is known carry null tiers, so callers must not assume the
     * tiers are set.
     */
    public static EvolveResult canEvolve(ServerPlayer player, ElementalSoulType element) {
        if (!ElementalSoulsFeature.isEnabled()) {
            return EvolveResult.blocked(null, null, Component.literal("Elemental Souls are disabled."));
        }

        if (player == null) {
            return EvolveResult.blocked(null, null, Component.literal("Missing player."));
        }

        if (element == null) {
            return EvolveResult.blocked(null, null, Component.literal("Missing element."));
        }

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(player);
        Optional<ElementalSoulEntry> optionalEntry = storage.getElementalSoul(element);

        if (optionalEntry.isEmpty()) {
            return EvolveResult.blocked(null, null, Component.literal("You do not have that Elemental Soul."));
        }

        return canEvolve(player, optionalEntry.get());
    }

    /**
     * Checks run in a fixed order and the first failure decides the message. Once the next tier is
     * known, blocked results carry both the current and the next tier.
     */
    public static EvolveResult canEvolve(ServerPlayer player, ElementalSoulEntry entry) {
        if (!ElementalSoulsFeature.isEnabled()) {
            return EvolveResult.blocked(null, null, Component.literal("Elemental Souls are disabled."));
        }

        if (player == null) {
            return EvolveResult.blocked(null, null, Component.literal("Missing player."));
        }

        if (entry == null || entry.getType() == null) {
            return EvolveResult.blocked(null, null, Component.literal("Missing Elemental Soul entry."));
        }

        ElementalSoulTier currentTier = entry.getTier();

        if (currentTier == null || currentTier == ElementalSoulTier.NONE) {
            return EvolveResult.blocked(
                    ElementalSoulTier.NONE,
                    ElementalSoulTier.NONE,
                    Component.literal("That Elemental Soul has no valid tier.")
            );
        }

        if (currentTier.isHighestTier()) {
            return EvolveResult.blocked(
                    currentTier,
                    currentTier,
                    Component.literal("That Elemental Soul is already at the highest tier.")
            );
        }

        ElementalSoulTier nextTier = currentTier.nextTier();

        if (!entry.isMasteryMaxed()) {
            return EvolveResult.blocked(
                    currentTier,
                    nextTier,
                    Component.literal("That Elemental Soul needs more mastery.")
            );
        }

        ElementalSoulRequirements.Check check = ElementalSoulRequirements.check(player);

        if (!check.baseRequirementsMet()) {
            return EvolveResult.blocked(
                    currentTier,
                    nextTier,
                    Component.literal("You no longer meet the Elemental Soul requirements.")
            );
        }

        // The requirement is taken from the next tier, whereas canGainMastery uses the current
        // tier. For example, if the next tier has level 1, Battle needs max(3, 1) = 3 while other
        // types need 1.
        int requiredSoulGradeLevel = getRequiredSoulGradeLevel(entry.getType(), nextTier);

        if (check.soulGradeLevel() < requiredSoulGradeLevel) {
            return EvolveResult.blocked(
                    currentTier,
                    nextTier,
                    Component.literal("You need Soul Grade level " + requiredSoulGradeLevel + " to evolve that Elemental Soul.")
            );
        }

        return EvolveResult.ready(
                currentTier,
                nextTier,
                Component.literal("That Elemental Soul can evolve.")
        );
    }

    /**
     * Recomputes every check before it mutates anything. After the storage update it syncs, rolls
     * quests for the element and messages the player, in that order.
     */
    public static EvolveResult evolve(ServerPlayer player, ElementalSoulType element) {
        EvolveResult check = canEvolve(player, element);

        if (!check.canEvolve()) return check;

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(player);

        if (!storage.evolve(element)) {
            return EvolveResult.blocked(
                    check.currentTier(),
                    check.nextTier(),
                    Component.literal("Failed to evolve that Elemental Soul.")
            );
        }

        STExtrasPlayerStorageSync.sync(player);
        PlayerQuestAssignmentService.rollElementalQuests(player, element);

        // The tier is read back from storage instead of using check.nextTier(), so the message and
        // the result show what storage actually holds.
        ElementalSoulTier evolvedTier = storage.getTier(element);

        ElementalSoulMessages.sendInfo(player,
                ElementalSoulMessages.normal("Your ")
                        .append(ElementalSoulMessages.soulNameWithSuffix(element))
                        .append(ElementalSoulMessages.normal(" evolved to " + displayTier(evolvedTier) + "."))
        );

        return EvolveResult.evolved(
                check.currentTier(),
                evolvedTier,
                Component.literal("Elemental Soul evolved.")
        );
    }

    /**
     * Returns 0 for null or NONE, so no grade is required. Otherwise Battle gets max(3, level), so
     * level 1 gives 3 and level 5 gives 5; other types use the tier level directly.
     */
    public static int getRequiredSoulGradeLevel(ElementalSoulType element, ElementalSoulTier tier) {
        if (tier == null || tier == ElementalSoulTier.NONE) return 0;

        if (element == ElementalSoulType.BATTLE) {
            return Math.max(BATTLE_MINIMUM_SOUL_GRADE_LEVEL, tier.level());
        }

        return tier.level();
    }

    /**
     * atLeast makes higher tiers count as well, so this is a minimum-tier test rather than an
     * exact match.
     */
    public static boolean isAtTier(ServerPlayer player, ElementalSoulType element, ElementalSoulTier tier) {
        if (!ElementalSoulsFeature.isEnabled()) return false;
        if (player == null || element == null || tier == null) return false;

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(player);

        return storage.getElementalSoul(element)
                .map(entry -> entry.getTier().atLeast(tier))
                .orElse(false);
    }

    /**
     * The handler always returns pass, so it never cancels or alters the death and only grants
     * mastery as a side effect.
     */
    private static void registerKillMasteryListener() {
        EntityEvent.LIVING_DEATH.register((killed, source) -> {
            if (!ElementalSoulsFeature.isEnabled()) return EventResult.pass();
            if (killed == null || source == null) return EventResult.pass();

            Entity sourceEntity = source.getEntity();

            // getEntity is the entity the damage is credited to, so a kill counts whenever that
            // entity is a server player.
            if (!(sourceEntity instanceof ServerPlayer player)) return EventResult.pass();

            ResourceLocation killedId = BuiltInRegistries.ENTITY_TYPE.getKey(killed.getType());

            if (!isTensuraEntity(killedId)) return EventResult.pass();

            // Owned entities give mastery only when the prestige config allows killing owned
            // entities.
            if (isOwnedEntity(killed) && !PRESTIGE_CONFIG.killOwnedEntities) return EventResult.pass();

            grantKillMastery(player, source, killedId);

            return EventResult.pass();
        });
    }

    /**
     * An entity counts as owned if it has a permanent owner now or carries the tag marking that it
     * had an owner before cleanup.
     */
    private static boolean isOwnedEntity(LivingEntity killed) {
        boolean hadOwnerBeforeCleanup = killed.getTags().contains("stextras_had_owner");

        IExistence existence = TensuraStorages.getExistenceFrom(killed);
        boolean hasPermanentOwner = existence != null && existence.getPermanentOwner() != null;

        return hasPermanentOwner || hadOwnerBeforeCleanup;
    }

    /**
     * The namespace check is repeated so that a direct call still ignores non-Tensura entities. A
     * negative configured amount is clamped to 0, which addMastery then rejects.
     */
    private static void grantKillMastery(ServerPlayer player, DamageSource source, ResourceLocation killedId) {
        if (player == null || source == null || killedId == null) return;
        if (!isTensuraEntity(killedId)) return;

        ElementalSoulType element = elementForDamage(source, player);

        if (element == null) return;

        int amount = isConfiguredBoss(killedId)
                ? CONFIG.bossKillMastery
                : CONFIG.normalKillMastery;

        addMastery(player, element, Math.max(0, amount));
    }

    /**
     * The first matching test wins, so Battlewill damage that also counts as fire is credited to
     * BATTLE. Damage that matches no element returns null, and no mastery is granted.
     */
    private static ElementalSoulType elementForDamage(DamageSource source, LivingEntity actor) {
        if (TensuraDamageHelper.isBattlewill(source, actor)) return ElementalSoulType.BATTLE;
        if (TensuraDamageHelper.isFireDamage(source)) return ElementalSoulType.FIRE;
        if (TensuraDamageHelper.isWaterDamage(source)) return ElementalSoulType.WATER;
        if (TensuraDamageHelper.isWindDamage(source)) return ElementalSoulType.WIND;
        if (TensuraDamageHelper.isEarthDamage(source)) return ElementalSoulType.EARTH;
        if (TensuraDamageHelper.isSpatialDamage(source)) return ElementalSoulType.SPATIAL;
        if (TensuraDamageHelper.isLightDamage(source)) return ElementalSoulType.LIGHT;
        if (TensuraDamageHelper.isDarkDamage(source)) return ElementalSoulType.DARK;

        return null;
    }

    private static boolean isTensuraEntity(ResourceLocation entityId) {
        // Any namespace that begins with "tensura" matches, not only one exactly equal to it.
        return entityId != null && entityId.getNamespace().startsWith("tensura");
    }

    private static boolean isConfiguredBoss(ResourceLocation entityId) {
        if (entityId == null) return false;

        String id = entityId.toString();

        // Compares against the full "namespace:path" string, and the match is exact and
        // case-sensitive.
        return PRESTIGE_CONFIG.validBosses.stream().anyMatch(id::equals);
    }

    /**
     * Capitalises only the first character of the lowercased enum name, so a name ABC_DEF is shown
     * as "Abc_def".
     */
    private static String displayTier(ElementalSoulTier tier) {
        if (tier == null) return "Unknown";

        String id = tier.name().toLowerCase();

        return Character.toUpperCase(id.charAt(0)) + id.substring(1);
    }

    private ElementalSoulProgressionHandler() {
    }

    /**
     * canEvolve is true for both ready and evolved results, and evolved is true only for results
     * built by evolve. In an evolved result, nextTier holds the tier actually reached.
     */
    public record EvolveResult(
            boolean canEvolve,
            boolean evolved,
            ElementalSoulTier currentTier,
            ElementalSoulTier nextTier,
            Component message
    ) {
        private static EvolveResult ready(ElementalSoulTier currentTier, ElementalSoulTier nextTier, Component message) {
            return new EvolveResult(true, false, currentTier, nextTier, message);
        }

        private static EvolveResult evolved(ElementalSoulTier previousTier, ElementalSoulTier evolvedTier, Component message) {
            return new EvolveResult(true, true, previousTier, evolvedTier, message);
        }

        private static EvolveResult blocked(ElementalSoulTier currentTier, ElementalSoulTier nextTier, Component message) {
            return new EvolveResult(false, false, currentTier, nextTier, message);
        }
    }
}

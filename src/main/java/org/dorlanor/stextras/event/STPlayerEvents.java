package org.dorlanor.stextras.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Static event hub for player actions (crafting recipes, prestige progression, …).
 *
 * <p>Fire an event by calling the corresponding {@code fireXxx()} convenience method from
 * whatever mod component performs the action. Register callbacks using the matching constant,
 * e.g. {@code STPlayerEvents.CRAFT.register((player, result) -> ...)}.</p>
 */
public final class STPlayerEvents {

    /**
     * Holds only static events and fire methods and is never instantiated.
     */
    private STPlayerEvents() {}

    // ---- Callback interfaces ------------------------------------------------

    /**
     * Fired on crafting.<br>
     * Params: crafting player, result ItemStack.
     */
    @FunctionalInterface
    public interface CraftCallback { void onCraft(ServerPlayer player, ItemStack result); }

    /**
     * Fired on cooking.<br>
     * Params: cooking player, result ItemStack.
     */
    @FunctionalInterface
    public interface CookCallback { void onCook(ServerPlayer player, ItemStack result); }

    /**
     * Fired on trading.<br>
     * Params: trading player, merchant offer, result ItemStack.
     */
    @FunctionalInterface
    public interface TradeCallback {
        void onTrade(ServerPlayer player, MerchantOffer offer, ItemStack result);
    }

    /**
     * Fired on smithing.<br>
     * Params: smithing player, result ItemStack.
     */
    @FunctionalInterface
    public interface SmithCallback { void onSmith(ServerPlayer player, ItemStack result); }

    /**
     * Fired on breeding.<br>
     * Params: breeding player, spawned baby, parent A, parent B.
     */
    @FunctionalInterface
    public interface BreedCallback {
        void onBreed(ServerPlayer player, AgeableMob baby, AgeableMob parentA, AgeableMob parentB);
    }

    /**
     * Fired on prestige.<br>
     * Param: the prestiging player.
     */
    @FunctionalInterface
    public interface PrestigeCallback { void onPrestige(ServerPlayer player); }

    /**
     * Fired with a prestige level.<br>
     * Params: the player, the prestige level.
     */
    @FunctionalInterface
    public interface PrestigeLevelCallback { void onPrestigeLevel(ServerPlayer player, int level); }

    /**
     * Fired when the soul grade changes.<br>
     * Params: the player, previous grade, new grade.
     */
    @FunctionalInterface
    public interface SoulGradeChangedCallback { void onSoulGradeChanged(ServerPlayer player, int oldGrade, int newGrade); }

    /**
     * Fired when reincarnation essence changes.<br>
     * Params: the player, previous essence value, new essence value.
     */
    @FunctionalInterface
    public interface ReincarnationEssenceChangedCallback { void onReincarnationEssenceChanged(ServerPlayer player, int oldEssence, int newEssence); }

    /**
     * Fired when a skill lock is toggled.<br>
     * Params: player, skill resource location, whether the skill is now locked.
     */
    @FunctionalInterface
    public interface SkillLockChangedCallback { void onSkillLockChanged(ServerPlayer player, ResourceLocation skillId, boolean locked); }

    /**
     * Fired when a quest is completed.<br>
     * Params: player, quest resource location.
     */
    @FunctionalInterface
    public interface QuestCompletedCallback { void onQuestCompleted(ServerPlayer player, ResourceLocation questId); }

    /**
     * Fired when a race prestige is completed.<br>
     * Params: player, race resource location.
     */
    @FunctionalInterface
    public interface RacePrestigeCompletedCallback { void onRacePrestigeCompleted(ServerPlayer player, ResourceLocation baseRaceId); }

    /**
     * Fired on a mastery-point change for a skill.<br>
     * Params: owner, skill instance, previous mastery value, new mastery value.
     */
    @FunctionalInterface
    public interface MasteryPointCallback { void onMasteryPoint(LivingEntity owner, ManasSkillInstance skill, double before, double after); }

    /**
     * Fired when a skill is mastered.<br>
     * Params: owner, skill instance.
     */
    @FunctionalInterface
    public interface SkillMasteredCallback { void onSkillMastered(LivingEntity owner, ManasSkillInstance skill); }

    /** The kind of action that occurred with a skill. */
    public enum SkillInteractionType {
        /**
         * Every constant is delivered through SKILL_INTERACTION, so a listener switch without a
         * default silently ignores constants added later.
         */
        PRESS,
        RELEASE,
        TOGGLE_ON,
        BEING_DAMAGED,
        DAMAGE_ENTITY,
        TOUCH_ENTITY,
        TAKEN_DAMAGE,
        EFFECT_ADDED,
        BEING_TARGETED,
        PROJECTILE_HIT
    }

    /**
     * Fired on a skill interaction.<br>
     * Params: owner, skill instance, interaction type.
     */
    public @FunctionalInterface interface SkillInteractionCallback {
        void onSkillInteraction(LivingEntity owner, ManasSkillInstance skill, SkillInteractionType type);
    }

    /**
     * Fired on Tensura smithing.<br>
     * Params: the smithing player, result ItemStack.
     */
    @FunctionalInterface
    public interface TRSmithCallback { void onTRSmith(ServerPlayer player, ItemStack result); }

    /**
     * Fired when a player's race evolves.<br>
     * Params: the player, the new race.
     */
    @FunctionalInterface
    public interface RaceEvolveCallback { void onEvolve(ServerPlayer player, ManasRace newRace); }

    /** Fired when an entity consumes an item. Params: the consuming entity, the consumed stack. */
    @FunctionalInterface
    public interface ConsumeCallback { void onConsume(LivingEntity entity, ItemStack stack); }

    /**
     * Fired when a player enchants an item.<br>
     * Params: the enchanting player, result ItemStack.
     */
    @FunctionalInterface
    public interface EnchantCallback { void onEnchant(ServerPlayer player, ItemStack result); }

    /**
     * Fired on a Mining Station reward.<br>
     * Params: the player, reward ItemStack.
     */
    @FunctionalInterface
    public interface MiningStationCallback { void onMiningStation(ServerPlayer player, ItemStack reward); }

    /**
     * Fired on a woodcutting reward.<br>
     * Params: the player, reward ItemStack.
     */
    @FunctionalInterface
    public interface WoodcutCallback { void onWoodcut(ServerPlayer player, ItemStack reward); }

    /**
     * Fired when a player binds a spell.<br>
     * Params: the binding player, the skill resource location.
     */
    @FunctionalInterface
    public interface SpellBindingCallback { void onSpellBinding(ServerPlayer player, ResourceLocation skillId); }

    /**
     * Fired on an equipment evolution.<br>
     * Params: the entity, the ItemStack.
     */
    @FunctionalInterface
    public interface EquipEvolveCallback { void onEquipEvolve(LivingEntity entity, ItemStack stack); }

    // ---- Event instances ----------------------------------------------------

    public static final Event<CraftCallback>               CRAFT               = EventFactory.createLoop(CraftCallback.class);
    /**
     * Each event is created once during class initialization, so every caller and listener shares
     * the same instance.
     */
    public static final Event<CookCallback>                COOK                = EventFactory.createLoop(CookCallback.class);
    public static final Event<TradeCallback>               TRADE               = EventFactory.createLoop(TradeCallback.class);
    public static final Event<SmithCallback>               SMITH               = EventFactory.createLoop(SmithCallback.class);
    public static final Event<BreedCallback>               BREED               = EventFactory.createLoop(BreedCallback.class);
    public static final Event<PrestigeCallback>            PRESTIGE            = EventFactory.createLoop(PrestigeCallback.class);
    public static final Event<PrestigeLevelCallback>       PRESTIGE_LEVEL      = EventFactory.createLoop(PrestigeLevelCallback.class);
    public static final Event<SoulGradeChangedCallback>    SOUL_GRADE_CHANGED  = EventFactory.createLoop(SoulGradeChangedCallback.class);
    public static final Event<ReincarnationEssenceChangedCallback> REINCARNATION_ESSENCE_CHANGED = EventFactory.createLoop(ReincarnationEssenceChangedCallback.class);
    public static final Event<SkillLockChangedCallback>    SKILL_LOCK_CHANGED  = EventFactory.createLoop(SkillLockChangedCallback.class);
    public static final Event<QuestCompletedCallback>      QUEST_COMPLETED     = EventFactory.createLoop(QuestCompletedCallback.class);
    public static final Event<RacePrestigeCompletedCallback> RACE_PRESTIGE_COMPLETED = EventFactory.createLoop(RacePrestigeCompletedCallback.class);
    public static final Event<MasteryPointCallback>          MASTERY_POINT          = EventFactory.createLoop(MasteryPointCallback.class);
    public static final Event<SkillMasteredCallback>         SKILL_MASTERED         = EventFactory.createLoop(SkillMasteredCallback.class);
    public static final Event<SkillInteractionCallback>      SKILL_INTERACTION      = EventFactory.createLoop(SkillInteractionCallback.class);
    public static final Event<TRSmithCallback>              TR_SMITH             = EventFactory.createLoop(TRSmithCallback.class);
    public static final Event<RaceEvolveCallback>           RACE_EVOLVE          = EventFactory.createLoop(RaceEvolveCallback.class);
    public static final Event<ConsumeCallback>              CONSUME              = EventFactory.createLoop(ConsumeCallback.class);
    public static final Event<EnchantCallback>              ENCHANT              = EventFactory.createLoop(EnchantCallback.class);
    public static final Event<MiningStationCallback>       MINING_STATION       = EventFactory.createLoop(MiningStationCallback.class);
    public static final Event<WoodcutCallback>              WOODCUT              = EventFactory.createLoop(WoodcutCallback.class);
    public static final Event<SpellBindingCallback>         SPELL_BINDING        = EventFactory.createLoop(SpellBindingCallback.class);
    public static final Event<EquipEvolveCallback>          EQUIP_EVOLVE         = EventFactory.createLoop(EquipEvolveCallback.class);

    // ---- Convenience fire methods -------------------------------------------

    public static void fireCraft(ServerPlayer player, ItemStack result) {
        // invoker() calls every listener registered on CRAFT in registration order and returns
        // nothing. With no listeners the call does nothing. An exception from one listener stops
        // the rest and reaches the caller. The other fire methods behave the same way.
        CRAFT.invoker().onCraft(player, result);
    }

    public static void fireCook(ServerPlayer player, ItemStack result) {
        COOK.invoker().onCook(player, result);
    }

    public static void fireTrade(ServerPlayer player, MerchantOffer offer, ItemStack result) {
        TRADE.invoker().onTrade(player, offer, result);
    }

    public static void fireSmith(ServerPlayer player, ItemStack result) {
        SMITH.invoker().onSmith(player, result);
    }

    /**
     * Argument order is player, baby, then the two parents. Swapping them at the call site is not
     * caught, since all three share one type.
     */
    public static void fireBreed(ServerPlayer player, AgeableMob baby, AgeableMob parentA, AgeableMob parentB) {
        BREED.invoker().onBreed(player, baby, parentA, parentB);
    }

    public static void firePrestige(ServerPlayer player) {
        // Only PRESTIGE fires here. PRESTIGE_LEVEL needs its own firePrestigeLevel call.
        PRESTIGE.invoker().onPrestige(player);
    }

    public static void firePrestigeLevel(ServerPlayer player, int level) {
        PRESTIGE_LEVEL.invoker().onPrestigeLevel(player, level);
    }

    /**
     * Both grades are passed through unchecked. Nothing here stops a call where oldGrade equals
     * newGrade, so listeners that act only on a real change should compare them.
     */
    public static void fireSoulGradeChanged(ServerPlayer player, int oldGrade, int newGrade) {
        SOUL_GRADE_CHANGED.invoker().onSoulGradeChanged(player, oldGrade, newGrade);
    }

    /**
     * As with soul grade, old and new essence are not compared here. A listener wanting the delta
     * computes newEssence - oldEssence; for example, 120 to 90 gives -30.
     */
    public static void fireReincarnationEssenceChanged(ServerPlayer player, int oldEssence, int newEssence) {
        REINCARNATION_ESSENCE_CHANGED.invoker().onReincarnationEssenceChanged(player, oldEssence, newEssence);
    }

    /**
     * locked is the state after the toggle, not before.
     */
    public static void fireSkillLockChanged(ServerPlayer player, ResourceLocation skillId, boolean locked) {
        SKILL_LOCK_CHANGED.invoker().onSkillLockChanged(player, skillId, locked);
    }

    public static void fireQuestCompleted(ServerPlayer player, ResourceLocation questId) {
        QUEST_COMPLETED.invoker().onQuestCompleted(player, questId);
    }

    public static void fireRacePrestigeCompleted(ServerPlayer player, ResourceLocation baseRaceId) {
        RACE_PRESTIGE_COMPLETED.invoker().onRacePrestigeCompleted(player, baseRaceId);
    }

    /**
     * Mastery values are doubles passed through as given; before 40.0 and after 55.5 means a gain
     * of 15.5. There is no check that after differs from before.
     */
    public static void fireMasteryPoint(LivingEntity owner, ManasSkillInstance skill, double before, double after) {
        MASTERY_POINT.invoker().onMasteryPoint(owner, skill, before, after);
    }

    /**
     * This is separate from MASTERY_POINT. Firing one never fires the other, so the caller decides
     * whether both are sent.
     */
    public static void fireSkillMastered(LivingEntity owner, ManasSkillInstance skill) {
        SKILL_MASTERED.invoker().onSkillMastered(owner, skill);
    }

    /**
     * One event carries every SkillInteractionType, and listeners filter on type themselves.
     */
    public static void fireSkillInteraction(LivingEntity owner, ManasSkillInstance skill, SkillInteractionType type) {
        SKILL_INTERACTION.invoker().onSkillInteraction(owner, skill, type);
    }

    /**
     * Independent of SMITH; fireTRSmith does not notify SMITH listeners.
     */
    public static void fireTRSmith(ServerPlayer player, ItemStack result) {
        TR_SMITH.invoker().onTRSmith(player, result);
    }

    public static void fireRaceEvolve(ServerPlayer player, ManasRace newRace) {
        RACE_EVOLVE.invoker().onEvolve(player, newRace);
    }

    /**
     * The entity may be a mob as well as a player, so listeners that need a ServerPlayer must
     * check the type themselves.
     */
    public static void fireConsume(LivingEntity entity, ItemStack stack) {
        CONSUME.invoker().onConsume(entity, stack);
    }

    /** Overload for server players; delegates to the {@link LivingEntity} variant. */
    public static void fireConsume(ServerPlayer player, ItemStack stack) {
        // The cast selects the LivingEntity overload. Without it this call would bind to itself
        // and recurse until the stack overflows.
        fireConsume((LivingEntity) player, stack);
    }

    public static void fireEnchant(ServerPlayer player, ItemStack result) {
        ENCHANT.invoker().onEnchant(player, result);
    }

    public static void fireMiningStation(ServerPlayer player, ItemStack reward) {
        MINING_STATION.invoker().onMiningStation(player, reward);
    }

    public static void fireWoodcut(ServerPlayer player, ItemStack reward) {
        WOODCUT.invoker().onWoodcut(player, reward);
    }

    public static void fireSpellBinding(ServerPlayer player, ResourceLocation skillId) {
        SPELL_BINDING.invoker().onSpellBinding(player, skillId);
    }

    /**
     * Takes any LivingEntity, so equipment evolution on a non-player also reaches listeners.
     */
    public static void fireEquipEvolve(LivingEntity entity, ItemStack stack) {
        EQUIP_EVOLVE.invoker().onEquipEvolve(entity, stack);
    }
}

/*
 * Implements a one-per-stack scroll that, held for at least ten ticks and then released on the
 * server, replaces the player's elemental souls with freshly rolled lesser souls. Each use costs
 * magicule and soul grade, and the price rises with the player's recorded use count. use() runs
 * the shared server-side validation up front so the player gets feedback at once, and
 * releaseUsing() runs it again before rerollElements deducts the costs and writes the new souls.
 * Requirement checks are made against the soul grade level the player will have after paying, not
 * the current one.
 */
package org.dorlanor.stextras.item.misc;

import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulMessages;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulRequirements;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulRules;
import org.dorlanor.stextras.handler.ElementalSoulsHandler;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.registary.stat.STExtrasStats;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;
import org.dorlanor.stextras.utils.TextUtil;
import org.jetbrains.annotations.NotNull;

public class ElementResetItem extends Item {
    /**
     * The use duration is far longer than any normal hold, so a use ends by release; releaseUsing
     * derives the elapsed hold time by subtracting timeLeft from this value.
     */
    private static final int USE_DURATION = 10000;
    /**
     * Releases shorter than this many ticks are ignored silently: there is no message, no cost and
     * no cooldown.
     */
    private static final int MIN_USE_TICKS = 10; 
    /**
     * Applied only after a successful reroll, and skipped for players with infinite materials.
     */
    private static final int SUCCESS_COOLDOWN_TICKS = 100; 
    /**
     * Two or more souls always meet the soul-count rule in hasEnoughSoulsForReset; exactly one
     * soul passes only in the special cases checked there.
     */
    private static final int STANDARD_REQUIRED_SOULS = 2;
    private static final int CONDITIONAL_REQUIRED_SOULS = 1;
    /**
     * Only sets the initial capacity of the result list; createRerolledElements never adds more
     * than two entries.
     */
    private static final int MAX_REROLLED_SOULS = 2;
    /**
     * Caps the cost stage, so the third and every later use pay the stage-2 price.
     */
    private static final int MAX_COST_USE_INDEX = 2;
    /**
     * Magicule cost is base plus index times step: 1,000,000, then 3,000,000, then 5,000,000 for
     * index 0, 1 and 2.
     */
    private static final double BASE_MAGICULE_COST = 1_000_000.0D;
    private static final double MAGICULE_COST_STEP = 2_000_000.0D;
    /**
     * Soul grade cost follows the same pattern: 1, 2 and 3 for index 0, 1 and 2.
     */
    private static final int BASE_SOUL_GRADE_COST = 1;
    private static final int SOUL_GRADE_COST_STEP = 1;    
    public ElementResetItem() {
        super(new Properties()
                .stacksTo(1)
                .rarity(Rarity.RARE));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Every line is resolved and converted to small caps by smallCapsTooltip; the cost stages
        // are appended only while Shift is held.
        tooltip.add(smallCapsTooltip("item.stextras.elemental_reset_scroll.tooltip.summary")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.empty());
        tooltip.add(smallCapsTooltip("item.stextras.elemental_reset_scroll.tooltip.info")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        tooltip.add(infoBullet("item.stextras.elemental_reset_scroll.tooltip.guaranteed"));
        tooltip.add(infoBullet("item.stextras.elemental_reset_scroll.tooltip.reroll"));
        tooltip.add(infoBullet("item.stextras.elemental_reset_scroll.tooltip.progress"));
        tooltip.add(Component.empty());
        tooltip.add(smallCapsTooltip("item.stextras.elemental_reset_scroll.tooltip.shift")
                .withStyle(ChatFormatting.RED));
        if (Screen.hasShiftDown()) {
            // Stage labels 1, 2 and "3+" map to cost indices 0, 1 and 2, so the tooltip shows the
            // same formula that getUseCost charges.
            tooltip.add(costStageTooltip(1, 0));
            tooltip.add(costStageTooltip(2, 1));
            tooltip.add(costStageTooltip("3+", MAX_COST_USE_INDEX));
        }
    }

    private static MutableComponent infoBullet(String translationKey) {
        return Component.literal("- ")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(smallCapsTooltip(translationKey)
                        .withStyle(ChatFormatting.AQUA));
    }

    /**
     * stage is an Object so it can take either a number or the "3+" label; both costs come from
     * the same helpers used for the real charge.
     */
    private static MutableComponent costStageTooltip(Object stage, int useIndex) {
        return Component.literal("- ")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(smallCapsTooltip(
                        "item.stextras.elemental_reset_scroll.tooltip.cost_stage",
                        stage,
                        formatCost(getMagiculeCost(useIndex)),
                        getSoulGradeCost(useIndex))
                        .withStyle(ChatFormatting.RED));
    }

    /**
     * The translation is resolved to a plain string on the current side and then made into a
     * literal, so the returned component is never re-translated later.
     */
    private static MutableComponent smallCapsTooltip(String translationKey, Object... args) {
        String text = Component.translatable(translationKey, args).getString();
        return Component.literal(TextUtil.toSmallCaps(text));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public @NotNull UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // With the feature disabled, the item fails on both sides and no use starts.
        if (!ElementalSoulsFeature.isEnabled()) {
            return InteractionResultHolder.fail(stack);
        }

        // Creative-style players with infinite materials skip the cooldown gate.
        if (player.getCooldowns().isOnCooldown(stack.getItem()) && !player.hasInfiniteMaterials()) {
            return InteractionResultHolder.fail(stack);
        }
        // Validation runs only on the server. The client goes on to start the hold animation, and
        // the server rejects the use there with an error message and sound.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            UseValidation validation = getUseValidation(serverPlayer);
            if (!validation.usable()) {
                fail(serverPlayer, validation.message());
                return InteractionResultHolder.fail(stack);
            }
        }

        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        TensuraParticleHelper.spawnEnchantingTableParticle(
                level,
                entity.getEyePosition().add(0.0D, 0.5D, 0.0D),
                ParticleTypes.ENCHANT,
                8);
    }

    @Override
    public void releaseUsing(@NotNull ItemStack stack, @NotNull Level level, @NotNull LivingEntity entity, int timeLeft) {
        // All effects and state changes happen only on the server.
        if (!ElementalSoulsFeature.isEnabled() || level.isClientSide()) {
            return;
        }

        // For example, timeLeft 9985 gives 15 ticks, which passes; timeLeft 9995 gives 5 ticks,
        // which is ignored.
        int useTicks = getUseDuration(stack, entity) - timeLeft;
        if (useTicks < MIN_USE_TICKS) {
            return;
        }
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        // Validation is repeated at release because magicule, souls or soul grade may have changed
        // during the hold.
        UseValidation validation = getUseValidation(player);
        if (!validation.usable()) {
            fail(player, validation.message());
            return;
        }

        // A failed reroll has already sent its message and returns before any cost is taken, so
        // the item, the cooldown and the stat stay untouched.
        if (!rerollElements(player, validation)) {
            return;
        }

        // The copy is taken before shrink so the consume-item trigger still receives the item even
        // when the stack has become empty.
        ItemStack copy = stack.copy();
        if (!player.hasInfiniteMaterials()) {
            player.getCooldowns().addCooldown(stack.getItem(), SUCCESS_COOLDOWN_TICKS);
            stack.shrink(1);
        }

        CriteriaTriggers.CONSUME_ITEM.trigger(player, copy);
        playSuccessEffects(player);
    }

    /**
     * The new souls are rolled before anything is deducted, so both failure branches leave the
     * player's magicule, soul grade and souls unchanged. The cost comes from the validation made
     * just before in releaseUsing.
     */
    private static boolean rerollElements(ServerPlayer player, UseValidation validation) {
        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(player);
        UseCost cost = validation.cost();
        int soulGrade = STExtarsStorage.Player.getSoulGrade(player);
        ElementalSoulRequirements.Check resultCheck = getPostCostRequirementCheck(player, soulGrade, cost);
        List<ElementalSoulEntry> rerolledElements = createRerolledElements(player, storage, resultCheck);
        if (rerolledElements.isEmpty()) {
            fail(player, Component.translatable("message.stextras.elemental_reset_scroll.reroll_failed"));
            return false;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence == null) {
            fail(player, Component.translatable("message.stextras.elemental_reset_scroll.missing_magicule_data"));
            return false;
        }
        // Validation has already ensured that the current magicule is at least the cost, so this
        // subtraction does not go negative.
        existence.setMagicule(existence.getMagicule() - cost.magicule());
        existence.markDirty();
        STExtarsStorage.Player.setSoulGrade(player, getSoulGradeAfterCost(soulGrade, cost));
        storage.setElementalSouls(rerolledElements);
        // Rerolled souls are stored unconfirmed. Quests are then rolled against the new souls, the
        // stat is bumped so the next use costs more, and a single sync sends all changes to the
        // client.
        storage.setConfirmed(false);
        PlayerQuestAssignmentService.rollElementalQuestsForCurrentSouls(player);
        STExtrasStats.awardElementResetScrollUse(player);
        STExtrasPlayerStorageSync.sync(player);
        sendResetSuccess(player, rerolledElements);
        return true;
    }

    /**
     * Returns zero, one or two lesser souls. A mapped BATTLE element yields only a BATTLE soul.
     * Another mapped element is always kept first, with an optional random second soul. With no
     * mapping, up to two random normal souls are drawn. An empty list means the post-cost level
     * allows no souls at all.
     */
    private static List<ElementalSoulEntry> createRerolledElements(ServerPlayer player,
                                                                   STExtrasElementalSoulStorage storage,
                                                                   ElementalSoulRequirements.Check resultCheck) {
        ElementalSoulType mappedElement = resultCheck.mappedElement();
        if (mappedElement == ElementalSoulType.BATTLE) {
            if (!resultCheck.canHaveBattleElement()) {
                return List.of();
            }
            return List.of(ElementalSoulRules.createLesserSoul(ElementalSoulType.BATTLE));
        }
        if (!resultCheck.canHaveFirstElement()) {
            return List.of();
        }
        // Souls the player already has are excluded from random draws so the reroll yields new
        // elements. The mapped element is added even if it is among the old ones.
        Set<ElementalSoulType> oldElements = getCurrentNormalElements(storage);
        List<ElementalSoulEntry> result = new ArrayList<>(MAX_REROLLED_SOULS);
        if (mappedElement != null) {
            result.add(ElementalSoulRules.createLesserSoul(mappedElement));
            if (!resultCheck.canHaveSecondElement()) {
                return result;
            }
            // The second draw excludes both the old souls and the mapped element, so the two
            // results never repeat.
            Set<ElementalSoulType> excluded = new HashSet<>(oldElements);
            excluded.add(mappedElement);
            ElementalSoulType randomElement = ElementalSoulRules.getRandomNormalSoulExcept(player.getRandom(), excluded);
            result.add(ElementalSoulRules.createLesserSoul(randomElement));
            return result;
        }

        ElementalSoulType firstElement = ElementalSoulRules.getRandomNormalSoulExcept(player.getRandom(), oldElements);
        result.add(ElementalSoulRules.createLesserSoul(firstElement));
        if (!resultCheck.canHaveSecondElement()) {
            return result;
        }
        // Adding firstElement to the exclusions keeps the second random soul distinct from the
        // first.
        Set<ElementalSoulType> excludedForSecond = new HashSet<>(oldElements);
        excludedForSecond.add(firstElement);
        ElementalSoulType secondElement = ElementalSoulRules.getRandomNormalSoulExcept(player.getRandom(), excludedForSecond);
        result.add(ElementalSoulRules.createLesserSoul(secondElement));
        return result;
    }

    /**
     * Entries with a null type or a type that is not a normal element are skipped.
     */
    private static Set<ElementalSoulType> getCurrentNormalElements(STExtrasElementalSoulStorage storage) {
        Set<ElementalSoulType> elements = new HashSet<>();
        for (ElementalSoulEntry entry : storage.getElementalSouls()) {
            if (entry.getType() != null && entry.getType().isNormalElement()) {
                elements.add(entry.getType());
            }
        }
        return elements;
    }

    private static double getMagiculeCost(int uses) {
        return BASE_MAGICULE_COST + (getCostUseIndex(uses) * MAGICULE_COST_STEP);
    }

    private static int getSoulGradeCost(int uses) {
        return BASE_SOUL_GRADE_COST + (getCostUseIndex(uses) * SOUL_GRADE_COST_STEP);
    }

    // Cost grows with previous uses and stops growing at the last stage.
    private static int getCostUseIndex(int uses) {
        // Negative counts clamp to 0 and large counts clamp to 2; for example, 7 uses price as
        // stage index 2.
        return Math.min(MAX_COST_USE_INDEX, Math.max(0, uses));
    }

    private static UseCost getUseCost(int uses) {
        return new UseCost(getMagiculeCost(uses), getSoulGradeCost(uses));
    }

    /**
     * Soul grade is read once and used both for the affordability check and for the post-cost
     * requirement check, so the two stay consistent.
     */
    private static UseValidation getUseValidation(ServerPlayer player) {
        UseCost cost = getUseCost(STExtrasStats.getElementResetScrollUses(player));
        int soulGrade = STExtarsStorage.Player.getSoulGrade(player);
        return validateUse(
                player.isSpectator(),
                STExtarsStorage.elementalSouls(player),
                ElementalSoulsHandler.getRequirementCheck(player),
                getPostCostRequirementCheck(player, soulGrade, cost),
                TensuraStorages.getExistenceFrom(player),
                soulGrade,
                cost);
    }

    /**
     * Checks run in a fixed order and the first failure decides the message, so a spectator always
     * sees the spectator message and cost messages appear only once every progression requirement
     * is met. The cost is carried in every result.
     */
    private static UseValidation validateUse(boolean spectator,
                                             STExtrasElementalSoulStorage storage,
                                             ElementalSoulRequirements.Check check,
                                             ElementalSoulRequirements.Check resultCheck,
                                             IExistence existence,
                                             int soulGrade,
                                             UseCost cost) {
        if (spectator) {
            return UseValidation.blocked(cost, Component.translatable("message.stextras.elemental_reset_scroll.spectator"));
        }
        // A null storage short-circuits before hasEnoughSoulsForReset can dereference it.
        if (storage == null || !hasEnoughSoulsForReset(storage, check)) {
            return UseValidation.blocked(cost, Component.translatable("message.stextras.elemental_reset_scroll.not_enough_souls"));
        }
        // A race mapped to BATTLE that already holds the BATTLE soul would reroll into the same
        // soul, so the use is refused.
        if (check.mappedElement() == ElementalSoulType.BATTLE && storage.hasElementalSoul(ElementalSoulType.BATTLE)) {
            return UseValidation.blocked(cost, Component.translatable("message.stextras.elemental_reset_scroll.battle_same_race"));
        }
        if (!check.maxEvolution()) {
            return UseValidation.blocked(cost, Component.translatable("message.stextras.elemental_reset_scroll.not_max_evolution"));
        }
        if (!check.awakened()) {
            return UseValidation.blocked(cost, Component.translatable("message.stextras.elemental_reset_scroll.not_awakened"));
        }
        if (!check.requiredDominationsMastered()) {
            return UseValidation.blocked(cost, Component.translatable(
                    "message.stextras.elemental_reset_scroll.missing_dominations",
                    formatMissingDominations(check.missingDominations())));
        }
        if (existence == null) {
            return UseValidation.blocked(cost, Component.translatable("message.stextras.elemental_reset_scroll.missing_magicule_data"));
        }

        boolean missingMagicule = existence.getMagicule() < cost.magicule();
        boolean missingSoulGrade = soulGrade < cost.soulGrade();
        // When both resources fall short, one combined message lists both amounts instead of two
        // separate errors.
        if (missingMagicule && missingSoulGrade) {
            return UseValidation.blocked(cost, Component.translatable(
                    "message.stextras.elemental_reset_scroll.not_enough_cost",
                    formatCost(cost.magicule()),
                    cost.soulGrade()));
        }
        if (missingMagicule) {
            return UseValidation.blocked(cost, Component.translatable(
                    "message.stextras.elemental_reset_scroll.not_enough_mp",
                    formatCost(cost.magicule())));
        }
        if (missingSoulGrade) {
            return UseValidation.blocked(cost, Component.translatable(
                    "message.stextras.elemental_reset_scroll.not_enough_soul_grade",
                    cost.soulGrade()));
        }
        // This check uses resultCheck, which is computed after the soul grade cost is removed, so
        // a player who qualifies now can still be blocked if paying drops their level below what
        // the new souls need.
        if (resultCheck.mappedElement() == ElementalSoulType.BATTLE) {
            if (!resultCheck.canHaveBattleElement()) {
                return UseValidation.blocked(cost, Component.translatable(
                        "message.stextras.elemental_reset_scroll.not_enough_battle_soul_grade_level"));
            }
        } else if (!resultCheck.canHaveFirstElement()) {
            return UseValidation.blocked(cost, Component.translatable(
                    "message.stextras.elemental_reset_scroll.not_enough_soul_grade_level"));
        }

        return UseValidation.ready(cost);
    }

    private static ElementalSoulRequirements.Check getPostCostRequirementCheck(ServerPlayer player, int soulGrade, UseCost cost) {
        // Only the soul grade level is changed to the post-cost value; the other requirement data
        // comes from the player as usual.
        return ElementalSoulRequirements.check(
                player,
                STExtarsStorage.Player.getSoulGradeLevel(getSoulGradeAfterCost(soulGrade, cost)));
    }

    private static int getSoulGradeAfterCost(int soulGrade, UseCost cost) {
        // Clamped at 0 so a grade smaller than the cost never produces a negative value.
        return Math.max(0, soulGrade - cost.soulGrade());
    }

    private static boolean hasEnoughSoulsForReset(STExtrasElementalSoulStorage storage, ElementalSoulRequirements.Check check) {
        // With no souls the check fails. With exactly one soul it passes for a BATTLE-mapped race,
        // a confirmed storage, or an unmapped race whose single soul is a normal element.
        int soulCount = storage.getElementalSouls().size();
        if (soulCount >= STANDARD_REQUIRED_SOULS) {
            return true;
        }
        if (soulCount != CONDITIONAL_REQUIRED_SOULS) {
            return false;
        }

        if (check.mappedElement() == ElementalSoulType.BATTLE) {
            return true;
        }
        return storage.isConfirmed() || hasRandomFirstSoul(storage, check);
    }

    private static boolean hasRandomFirstSoul(STExtrasElementalSoulStorage storage, ElementalSoulRequirements.Check check) {
        if (check.mappedElement() != null) {
            return false;
        }
        // getFirst is safe here because the caller has already found exactly one soul.
        ElementalSoulEntry firstSoul = storage.getElementalSouls().getFirst();
        return firstSoul.getType() != null && firstSoul.getType().isNormalElement();
    }

    private static String formatMissingDominations(List<ResourceLocation> missingDominations) {
        // A null or empty list gives an empty string, which still fills the message argument.
        if (missingDominations == null || missingDominations.isEmpty()) {
            return "";
        }
        List<String> names = new ArrayList<>(missingDominations.size());
        for (ResourceLocation id : missingDominations) {
            // Only the path is shown and the namespace is dropped; for example, "fire_domination"
            // becomes "Fire Domination".
            names.add(formatIdPath(id.getPath()));
        }
        return String.join(", ", names);
    }

    private static String formatIdPath(String path) {
        String[] parts = path.split("_");
        List<String> words = new ArrayList<>(parts.length);
        for (String part : parts) {
            // Empty pieces from leading, trailing or doubled underscores are skipped, so "a__b"
            // becomes "A B".
            if (part.isEmpty()) {
                continue;
            }
            words.add(Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return String.join(" ", words);
    }

    private static String formatCost(double value) {
        // US locale with grouping and no decimals: 3000000.0 becomes "3,000,000".
        return String.format(Locale.US, "%,.0f", value);
    }

    private static void sendResetSuccess(ServerPlayer player, List<ElementalSoulEntry> elements) {
        MutableComponent message = ElementalSoulMessages.normal(
                elements.size() == 1 ? "Your elemental soul rerolled into " : "Your elemental souls rerolled into ");
        appendSoulList(message, elements);
        message.append(ElementalSoulMessages.normal("."));
        ElementalSoulMessages.sendInfo(player, message);
    }

    private static void appendSoulList(MutableComponent message, List<ElementalSoulEntry> elements) {
        for (int i = 0; i < elements.size(); i++) {
            ElementalSoulEntry entry = elements.get(i);
            if (entry == null || entry.getType() == null) {
                continue;
            }
            if (i > 0) {
                // The last entry is joined with "and" and earlier ones with commas: two souls read
                // "A and B", three read "A, B and C".
                message.append(ElementalSoulMessages.normal(i == elements.size() - 1 ? " and " : ", "));
            }
            message.append(ElementalSoulMessages.soulNameWithSuffix(entry.getType()));
        }
    }

    private static void fail(ServerPlayer player, Component message) {
        ElementalSoulMessages.sendError(player, message);
        // A null player argument makes the server play the sound for everyone nearby, the user
        // included.
        player.level().playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.VILLAGER_NO,
                SoundSource.PLAYERS,
                1.0F,
                1.0F);
    }

    private static void playSuccessEffects(ServerPlayer player) {
        // The totem sound is played with the same broadcast rule as in fail, followed by totem
        // particles at two radii and a flash.
        player.level().playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.TOTEM_USE,
                SoundSource.PLAYERS,
                1.0F,
                1.0F);
        TensuraParticleHelper.addServerParticlesAroundSelf(player, ParticleTypes.TOTEM_OF_UNDYING, 1.0D);
        TensuraParticleHelper.addServerParticlesAroundSelf(player, ParticleTypes.TOTEM_OF_UNDYING, 2.0D);
        TensuraParticleHelper.addServerParticlesAroundSelf(player, ParticleTypes.FLASH, 1.0D);
    }

    /**
     * The magicule and soul grade amounts for one use, built together by getUseCost.
     */
    private record UseCost(double magicule, int soulGrade) {
    }

    /**
     * usable decides whether the scroll proceeds; on failure, message is the error shown through
     * fail, and cost is passed on to rerollElements on success.
     */
    private record UseValidation(boolean usable, Component message, UseCost cost) {
        private static UseValidation ready(UseCost cost) {
            return new UseValidation(true, Component.translatable("message.stextras.elemental_reset_scroll.ready"), cost);
        }

        private static UseValidation blocked(UseCost cost, Component message) {
            return new UseValidation(false, message, cost);
        }
    }
}

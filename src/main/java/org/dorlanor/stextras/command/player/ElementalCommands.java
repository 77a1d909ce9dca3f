/*
 * Builds two Brigadier subtrees, both named "elementals", for inspecting and editing a living
 * entity's elemental soul storage. buildDebug offers a status report and a handler-driven update,
 * and buildPlayer offers clear, confirm, add and mastery edits. Executors resolve their arguments
 * through the getXOrError helpers, which send a failure message and return null so the executor
 * can return 0 instead of throwing. Most edits change the storage from
 * STExtarsStorage.elementalSouls directly, and syncIfPlayer then pushes the new state when the
 * target is a server player. Executors return 1 on success and 0 on failure or no change.
 */
package org.dorlanor.stextras.command.player;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulRequirements;
import org.dorlanor.stextras.handler.ElementalSoulProgressionHandler;
import org.dorlanor.stextras.handler.ElementalSoulsHandler;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;

public final class ElementalCommands {
    /**
     * Leaving out the argument falls back to the command source. Status accepts any entity but
     * rejects non-living ones, while update takes only players because the handler needs a
     * ServerPlayer.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildDebug() {
        return Commands.literal("elementals")
                .then(Commands.literal("status")
                        .executes(ctx -> elementalStatus(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(ctx -> {
                                    // A null result means the failure was already reported, so the
                                    // executor simply returns 0.
                                    LivingEntity target = getLivingTargetOrError(ctx, "target");

                                    return target == null ? 0 : elementalStatus(ctx, target);
                                })
                        )
                )
                .then(Commands.literal("update")
                        .executes(ctx -> elementalUpdate(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> elementalUpdate(ctx, EntityArgument.getPlayer(ctx, "player")))
                        )
                );
    }

    /**
     * Each branch takes the element first, then the tier or amount, then an optional target.
     * Missing targets default to the source, and add without a tier defaults to LESSER. Mastery
     * add needs an amount of at least 1, while mastery set also accepts 0.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildPlayer() {
        return Commands.literal("elementals")
                .then(Commands.literal("clear")
                        .executes(ctx -> elementalClear(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(ctx -> {
                                    LivingEntity target = getLivingTargetOrError(ctx, "target");

                                    return target == null ? 0 : elementalClear(ctx, target);
                                })
                        )
                )
                .then(Commands.literal("clear-unconfirmed")
                        .executes(ctx -> elementalClearUnconfirmed(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> elementalClearUnconfirmed(ctx, EntityArgument.getPlayer(ctx, "player")))
                        )
                )
                .then(Commands.literal("confirm")
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(ctx -> elementalConfirm(ctx, CommandSupport.self(ctx), BoolArgumentType.getBool(ctx, "value")))
                                .then(Commands.argument("target", EntityArgument.entity())
                                        .executes(ctx -> {
                                            LivingEntity target = getLivingTargetOrError(ctx, "target");

                                            return target == null ? 0 : elementalConfirm(ctx, target, BoolArgumentType.getBool(ctx, "value"));
                                        })
                                )
                        )
                )
                .then(Commands.literal("add")
                        .then(Commands.argument("element", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(getElementSuggestions(), builder))
                                .executes(ctx -> elementalAdd(ctx, CommandSupport.self(ctx), ElementalSoulTier.LESSER))
                                .then(Commands.argument("tier", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(getTierSuggestions(), builder))
                                        .executes(ctx -> {
                                            // The tier is parsed here, so a NONE or unknown tier
                                            // stops with its own failure message before any
                                            // storage is touched.
                                            ElementalSoulTier tier = getTierOrError(ctx);

                                            return tier == null ? 0 : elementalAdd(ctx, CommandSupport.self(ctx), tier);
                                        })
                                        .then(Commands.argument("target", EntityArgument.entity())
                                                .executes(ctx -> {
                                                    // The tier is checked before the target is resolved,
                                                    // so a bad tier is reported and the command returns
                                                    // 0 without evaluating the target selector.
                                                    ElementalSoulTier tier = getTierOrError(ctx);

                                                    if (tier == null) {
                                                        return 0;
                                                    }

                                                    LivingEntity target = getLivingTargetOrError(ctx, "target");

                                                    return target == null ? 0 : elementalAdd(ctx, target, tier);
                                                })
                                        )
                                )
                        )
                )
                .then(Commands.literal("mastery")
                        .then(Commands.literal("add")
                                .then(Commands.argument("element", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(getElementSuggestions(), builder))
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> elementalMasteryAdd(ctx, CommandSupport.self(ctx)))
                                                .then(Commands.argument("target", EntityArgument.entity())
                                                        .executes(ctx -> {
                                                            LivingEntity target = getLivingTargetOrError(ctx, "target");

                                                            return target == null ? 0 : elementalMasteryAdd(ctx, target);
                                                        })
                                                )
                                        )
                                )
                        )
                        .then(Commands.literal("set")
                                .then(Commands.argument("element", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(getElementSuggestions(), builder))
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                                .executes(ctx -> elementalMasterySet(ctx, CommandSupport.self(ctx)))
                                                .then(Commands.argument("target", EntityArgument.entity())
                                                        .executes(ctx -> {
                                                            LivingEntity target = getLivingTargetOrError(ctx, "target");

                                                            return target == null ? 0 : elementalMasterySet(ctx, target);
                                                        })
                                                )
                                        )
                                )
                        )
                );
    }

    /**
     * Collects one key/value line per fact and shows them all in a single panel. It returns 1
     * whenever it completes, since it only reads state.
     */
    private static int elementalStatus(CommandContext<CommandSourceStack> ctx, LivingEntity target) {
        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(target);
        List<Component> lines = new ArrayList<>();

        lines.add(CommandText.keyValue("target", targetText(target)));
        lines.add(CommandText.keyValue("confirmed", CommandText.bool(storage.isConfirmed())));
        lines.add(CommandText.keyValue("element count", CommandText.number(storage.getElementalSouls().size())));

        if (storage.getElementalSouls().isEmpty()) {
            lines.add(CommandText.keyValue("elements", CommandText.value("none")));
        } else {
            // Entries are numbered from 1 for display, so list index 0 appears as "element 1".
            for (int i = 0; i < storage.getElementalSouls().size(); i++) {
                ElementalSoulEntry entry = storage.getElementalSouls().get(i);
                lines.add(CommandText.keyValue("element " + (i + 1), CommandText.value(formatElementDebug(entry))));
            }
        }

        // Requirement checks need a ServerPlayer, so any other living entity gets a single
        // "player-only" line instead.
        if (target instanceof ServerPlayer player) {
            ElementalSoulRequirements.Check check = ElementalSoulsHandler.getRequirementCheck(player);

            lines.add(CommandText.keyValue("max evo", CommandText.bool(check.maxEvolution())));
            lines.add(CommandText.keyValue("awakened", CommandText.bool(check.awakened())));
            lines.add(CommandText.keyValue("dominations mastered", CommandText.bool(check.requiredDominationsMastered())));
            lines.add(CommandText.keyValue("base requirements met", CommandText.bool(check.baseRequirementsMet())));
            lines.add(CommandText.keyValue("soul grade level", CommandText.number(check.soulGradeLevel())));
            lines.add(CommandText.keyValue("current race", CommandText.value(check.currentRaceId())));
            lines.add(CommandText.keyValue("mapped element", CommandText.value(check.mappedElement())));
            lines.add(CommandText.keyValue("can have first element", CommandText.bool(check.canHaveFirstElement())));
            lines.add(CommandText.keyValue("can have second element", CommandText.bool(check.canHaveSecondElement())));
            lines.add(CommandText.keyValue("can have battle element", CommandText.bool(check.canHaveBattleElement())));

            // The missing-dominations line is added only when that list has entries.
            if (!check.missingDominations().isEmpty()) {
                lines.add(CommandText.keyValue("missing dominations", CommandText.value(check.missingDominations())));
            }
        } else {
            lines.add(CommandText.keyValue("requirements", CommandText.value("player-only")));
        }

        CommandSupport.panel(ctx, "elemental souls debug", lines);
        return 1;
    }

    /**
     * The success message is sent whether or not the handler changed anything. The result is 1
     * only when something changed, so a no-op update yields 0.
     */
    private static int elementalUpdate(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        boolean changed = ElementalSoulsHandler.tryUpdateElementalSouls(target);

        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.keyValue("updated elemental souls for", CommandText.player(target)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("changed", CommandText.bool(changed))), true);
        return changed ? 1 : 0;
    }

    /**
     * Clears the storage directly rather than through ElementalSoulsHandler, then syncs players so
     * their client drops the removed entries.
     */
    private static int elementalClear(CommandContext<CommandSourceStack> ctx, LivingEntity target) {
        STExtarsStorage.elementalSouls(target).clearElementalSouls();
        syncIfPlayer(target);
        CommandSupport.success(ctx, CommandText.keyValue("cleared elemental souls for", targetText(target)), true);
        return 1;
    }

    /**
     * Delegates to the handler, which reports whether anything was removed. A false result is
     * shown as info rather than failure, and the command returns 0.
     */
    private static int elementalClearUnconfirmed(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        boolean cleared = ElementalSoulsHandler.clearUnconfirmedAfterReset(target);

        if (cleared) {
            CommandSupport.success(ctx, CommandText.keyValue("cleared unconfirmed elements for", CommandText.player(target)), true);
            return 1;
        }

        CommandSupport.info(ctx, CommandText.keyValue("no unconfirmed elements to clear for", CommandText.player(target)), false);
        return 0;
    }

    private static int elementalConfirm(CommandContext<CommandSourceStack> ctx, LivingEntity target, boolean value) {
        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(target);

        // The flag is written even if it already holds this value, so the command always syncs and
        // returns 1.
        storage.setConfirmed(value);
        syncIfPlayer(target);
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.keyValue("set confirmed for", targetText(target)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("value", CommandText.bool(value))), true);
        return 1;
    }

    private static int elementalAdd(CommandContext<CommandSourceStack> ctx, LivingEntity target, ElementalSoulTier tier) {
        ElementalSoulType element = getElementOrError(ctx);

        if (element == null) {
            return 0;
        }

        // The tier is checked again because the default add path passes LESSER without calling
        // getTierOrError. A null or NONE tier from any caller is refused here.
        if (tier == null || tier == ElementalSoulTier.NONE) {
            CommandSupport.failure(ctx, CommandText.keyValue("invalid soul tier", CommandText.value("none")));
            return 0;
        }

        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(target);
        // New entries start at mastery 0. Whether the entry is accepted is decided by
        // addElementalSoul, and its false result is reported below without a sync.
        ElementalSoulEntry entry = new ElementalSoulEntry(element, tier, 0);
        boolean added = storage.addElementalSoul(entry);

        if (!added) {
            CommandSupport.failure(ctx, Component.empty()
                    .append(CommandText.keyValue("failed to add element", CommandText.value(element)))
                    .append(Component.literal(" "))
                    .append(CommandText.keyValue("tier", CommandText.value(tier.name().toLowerCase(Locale.ROOT))))
                    .append(Component.literal(" "))
                    .append(CommandText.keyValue("target", targetText(target))));
            return 0;
        }

        // Sync happens only after a successful add, so a refused entry sends nothing to the
        // client.
        syncIfPlayer(target);
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.keyValue("added element", CommandText.value(element)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("tier", CommandText.value(tier.name().toLowerCase(Locale.ROOT))))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("target", targetText(target))), true);
        return 1;
    }

    private static int elementalMasteryAdd(CommandContext<CommandSourceStack> ctx, LivingEntity target) {
        ElementalSoulType element = getElementOrError(ctx);

        if (element == null) {
            return 0;
        }

        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        // The && short-circuits, so non-player targets never reach addMastery. They always end in
        // the failure branch, whose message names only the element.
        boolean changed = target instanceof ServerPlayer player && ElementalSoulProgressionHandler.addMastery(player, element, amount);

        if (!changed) {
            CommandSupport.failure(ctx, CommandText.keyValue("failed to add mastery to", CommandText.value(element)));
            return 0;
        }

        syncIfPlayer(target);
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.keyValue("added mastery", CommandText.number(amount)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("element", CommandText.value(element)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("target", targetText(target))), true);
        return 1;
    }

    private static int elementalMasterySet(CommandContext<CommandSourceStack> ctx, LivingEntity target) {
        ElementalSoulType element = getElementOrError(ctx);

        if (element == null) {
            return 0;
        }

        // The amount argument is bounded at 0 or more. Unlike mastery add, setMastery works on any
        // living entity's storage, and its false result is treated as failure.
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        STExtrasElementalSoulStorage storage = STExtarsStorage.elementalSouls(target);
        boolean changed = storage.setMastery(element, amount);

        if (!changed) {
            CommandSupport.failure(ctx, CommandText.keyValue("failed to set mastery for", CommandText.value(element)));
            return 0;
        }

        syncIfPlayer(target);
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.keyValue("set mastery", CommandText.number(amount)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("element", CommandText.value(element)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("target", targetText(target))), true);
        return 1;
    }

    private static LivingEntity getLivingTargetOrError(CommandContext<CommandSourceStack> ctx, String argumentName) throws CommandSyntaxException {
        // getEntity throws CommandSyntaxException when the selector matches no entity or more than
        // one. That exception propagates to Brigadier rather than producing a null.
        Entity entity = EntityArgument.getEntity(ctx, argumentName);

        if (entity instanceof LivingEntity living) {
            return living;
        }

        // Non-living entities, such as dropped items, are rejected with their display name. The
        // null return tells the caller the failure is already reported.
        CommandSupport.failure(ctx, CommandText.keyValue("target is not a living entity", CommandText.value(entity.getDisplayName().getString())));
        return null;
    }

    /**
     * Only players are synced. Storage changes on other living entities stay on the server here.
     */
    private static void syncIfPlayer(LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            STExtrasPlayerStorageSync.sync(player);
        }
    }

    /**
     * Players use the player formatter, and any other entity falls back to its display name as a
     * plain value.
     */
    private static Component targetText(LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            return CommandText.player(player);
        }

        return CommandText.value(target.getDisplayName().getString());
    }

    private static ElementalSoulType getElementOrError(CommandContext<CommandSourceStack> ctx) {
        String raw = StringArgumentType.getString(ctx, "element");

        // Input is trimmed and upper-cased with Locale.ROOT before valueOf, so the lower-case
        // suggestions parse back to their constants. valueOf throws IllegalArgumentException for
        // an unknown name, and the catch turns that into a failure message and null.
        try {
            return ElementalSoulType.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            CommandSupport.failure(ctx, CommandText.keyValue("unknown element", CommandText.value(raw)));
            return null;
        }
    }

    private static ElementalSoulTier getTierOrError(CommandContext<CommandSourceStack> ctx) {
        String raw = StringArgumentType.getString(ctx, "tier");

        try {
            ElementalSoulTier tier = ElementalSoulTier.valueOf(raw.trim().toUpperCase(Locale.ROOT));

            // NONE is a real constant, so valueOf accepts it. It is refused here explicitly, with
            // a message that differs from the one for an unknown name.
            if (tier == ElementalSoulTier.NONE) {
                CommandSupport.failure(ctx, CommandText.keyValue("invalid soul tier", CommandText.value(raw)));
                return null;
            }

            return tier;
        } catch (Exception ignored) {
            CommandSupport.failure(ctx, CommandText.keyValue("unknown soul tier", CommandText.value(raw)));
            return null;
        }
    }

    /**
     * Suggestions are the enum names in lower case, the reverse of the upper-casing done in
     * getElementOrError.
     */
    private static List<String> getElementSuggestions() {
        return Arrays.stream(ElementalSoulType.values())
                .map(type -> type.name().toLowerCase(Locale.ROOT))
                .toList();
    }

    /**
     * NONE is filtered out so the suggestions match exactly what getTierOrError accepts.
     */
    private static List<String> getTierSuggestions() {
        return Arrays.stream(ElementalSoulTier.values())
                .filter(tier -> tier != ElementalSoulTier.NONE)
                .map(tier -> tier.name().toLowerCase(Locale.ROOT))
                .toList();
    }

    /**
     * Produces "type / tier / mastery current / max". For example, tier LESSER with mastery 3 of a
     * maximum of 10 ends in "/ lesser / mastery 3 / 10".
     */
    private static String formatElementDebug(ElementalSoulEntry entry) {
        return entry.getType().name().toLowerCase(Locale.ROOT)
                + " / "
                + entry.getTier().name().toLowerCase(Locale.ROOT)
                + " / mastery "
                + entry.getMastery()
                + " / "
                + entry.getMaxMastery();
    }

    /**
     * Holds only static builders and helpers, so no instance is needed.
     */
    private ElementalCommands() {
    }
}

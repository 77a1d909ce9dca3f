/*
 * Builds the operator-only "debug" command tree, where each literal branch routes to one handler
 * that reads game or mod state and reports it back to the command source. Subcommands that take an
 * optional player argument fall back to the executing player when it is omitted. The two race
 * subcommands share a lookup step that reports unknown ids and stops early, plus a formatter that
 * turns races into readable ids. The tree is self-contained apart from the elemental debug branch,
 * which is built elsewhere and attached as a child.
 */
package org.dorlanor.stextras.command.system;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.architectury.platform.Platform;
import dev.architectury.registry.menu.MenuRegistry;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.block.SmithingBenchBlock;
import io.github.manasmods.tensura.menu.SmithingBenchMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ContainerLevelAccess;

import org.dorlanor.stextras.command.player.ElementalCommands;
import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulRules;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.utils.RaceEvoUtils;

public final class DebugCommands {

    /**
     * The root requires gamemaster permission, so every branch below inherits that check. Both
     * race subcommands take the same tab completions from the race registry.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("debug")
            .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("open-bench")
                .executes(ctx -> openBench(ctx, CommandSupport.self(ctx)))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> openBench(ctx, EntityArgument.getPlayer(ctx, "player")))))
            .then(Commands.literal("check-effects")
                .executes(ctx -> checkEffects(ctx, CommandSupport.self(ctx)))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> checkEffects(ctx, EntityArgument.getPlayer(ctx, "player")))))
            .then(Commands.literal("soulgrade-levels")
                .executes(DebugCommands::showSoulGradeLevels))
            .then(Commands.literal("race")
                .then(Commands.literal("starter")
                    .then(Commands.argument("raceId", ResourceLocationArgument.id())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(getRaceIdSuggestions(), builder))
                        .executes(DebugCommands::showStarterRace)))
                .then(Commands.literal("maxEvos")
                    .then(Commands.argument("raceId", ResourceLocationArgument.id())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(getRaceIdSuggestions(), builder))
                        .executes(DebugCommands::showMaxEvos))))
            .then(ElementalCommands.buildDebug())
            .then(Commands.literal("check-lootr")
                .executes(DebugCommands::checkLootr));
    }

    /**
     * Opens a smithing bench menu with no world position attached, so the player can use it
     * without standing at a bench block. The empty buffer writer sends no extra data to the
     * client. The success message is broadcast to other operators because its last flag is true.
     */
    private static int openBench(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        MenuRegistry.openExtendedMenu(target, new SimpleMenuProvider(
            (id, inv, player) -> new SmithingBenchMenu(id, inv, ContainerLevelAccess.NULL),
            SmithingBenchBlock.TITLE), buf -> {});
        CommandSupport.success(ctx, CommandText.keyValue("opened smithing bench for", CommandText.player(target)), true);
        return 1;
    }

    private static int checkEffects(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // The effect registry entry is wrapped as a holder because hasEffect is called with a
        // holder, not with the raw effect.
        boolean hasWisp = target.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(STExtrasMobEffects.WISP_MODE.get()));
        boolean hasEarthSense = target.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(STExtrasMobEffects.EARTHEN_SENSE.get()));

        // Besides the two mod effects, the panel lists the full active effect collection so that
        // other effects can be checked too.
        CommandSupport.panel(ctx, "debug effects", List.of(
            CommandText.keyValue("player", CommandText.player(target)),
            CommandText.keyValue("wisp mode", CommandText.bool(hasWisp)),
            CommandText.keyValue("earthen sense", CommandText.bool(hasEarthSense)),
            CommandText.keyValue("active effects", CommandText.value(target.getActiveEffects()))
        ));
        return 1;
    }

    private static int checkLootr(CommandContext<CommandSourceStack> ctx) {
        // Reports only whether the named mod is loaded on this side and does not touch any of its
        // data.
        CommandSupport.info(ctx, CommandText.keyValue("lootr loaded", CommandText.bool(Platform.isModLoaded("lootr"))), false);
        return 1;
    }

    /**
     * Shows the soul grade settings and then one "level N" line per threshold, numbered from 1.
     * With thresholds [10, 25], for example, it prints "level 1: 10" and "level 2: 25".
     */
    private static int showSoulGradeLevels(CommandContext<CommandSourceStack> ctx) {
        List<Integer> thresholds = STExtarsStorage.Player.getSoulGradeLevelThresholds();
        Set<ResourceLocation> disabledRaceIds = STExtarsStorage.Quests.disabledRacePrestigeRaces();
        List<Component> lines = new ArrayList<>();
        lines.add(CommandText.keyValue("override enabled", CommandText.bool(STExtarsStorage.Player.isSoulGradeLevelOverrideEnabled())));
        lines.add(CommandText.keyValue("auto bonus", CommandText.number(STExtarsStorage.Player.getAdditionalSoulGradeForAutoLevels())));
        lines.add(CommandText.keyValue("configured total", CommandText.number(STExtarsStorage.Player.getTotalConfiguredSoulGrade())));
        lines.add(CommandText.keyValue("disabled races", CommandText.number(disabledRaceIds.size())));
        // The id list is added only when at least one race is disabled, so an empty set prints
        // just the count of 0.
        if (!disabledRaceIds.isEmpty()) {
            lines.add(CommandText.keyValue("disabled ids", CommandText.value(disabledRaceIds)));
        }
        for (int i = 0; i < thresholds.size(); i++) {
            lines.add(CommandText.keyValue("level " + (i + 1), CommandText.number(thresholds.get(i))));
        }
        CommandSupport.panel(ctx, "soul grade levels", lines);
        // The command result is the number of thresholds, so it is 0 when none are configured,
        // rather than a fixed 1.
        return thresholds.size();
    }

    /**
     * Returns 0 without printing a panel when the id is not a registered race, since the lookup
     * helper has already reported the error.
     */
    private static int showStarterRace(CommandContext<CommandSourceStack> ctx) {
        ManasRace race = getRaceOrError(ctx, ResourceLocationArgument.getId(ctx, "raceId"));
        if (race == null) return 0;

        // A console or command block source has no living entity, so null is passed on to the
        // starter lookup.
        LivingEntity entity = ctx.getSource().getEntity() instanceof LivingEntity living ? living : null;
        ManasRace starterRace = RaceEvoUtils.getStarterRaceFromRace(race, entity);

        CommandSupport.panel(ctx, "race starter debug", List.of(
            CommandText.keyValue("input race", CommandText.value(idOf(race))),
            CommandText.keyValue("starter race", CommandText.value(idOf(starterRace)))
        ));
        return 1;
    }

    /**
     * Lists every maximum evolution reachable from the given race, each with the element that the
     * elemental soul rules assign to it.
     */
    private static int showMaxEvos(CommandContext<CommandSourceStack> ctx) {
        ManasRace race = getRaceOrError(ctx, ResourceLocationArgument.getId(ctx, "raceId"));
        if (race == null) return 0;

        LivingEntity entity = ctx.getSource().getEntity() instanceof LivingEntity living ? living : null;
        List<ManasRace> maxEvos = RaceEvoUtils.getMaxEvolutionsFromStarter(race, entity);

        List<Component> lines = new ArrayList<>();
        lines.add(CommandText.keyValue("input race", CommandText.value(idOf(race))));
        lines.add(CommandText.keyValue("max evo count", CommandText.number(maxEvos.size())));

        for (int i = 0; i < maxEvos.size(); i++) {
            // The id text is parsed back into a ResourceLocation for the element lookup, and
            // tryParse yields null if the text is not a valid id.
            ResourceLocation maxEvoId = ResourceLocation.tryParse(idOf(maxEvos.get(i)));
            lines.add(CommandText.keyValue("max evo Race" + (i + 1), CommandText.value(idOf(maxEvos.get(i)))));
            lines.add(CommandText.keyValue("max evo Element" + (i + 1), CommandText.value(ElementalSoulRules.getElementForMaxEvoRace(maxEvoId))));
        }

        CommandSupport.panel(ctx, "race max evos debug", lines);
        return 1;
    }

    /**
     * Looks the id up in the race registry and treats a null result as an unknown race. The
     * message is shown only to the sender, and null is returned so callers can return 0.
     */
    private static ManasRace getRaceOrError(CommandContext<CommandSourceStack> ctx, ResourceLocation raceId) {
        ManasRace race = RaceAPI.getRaceRegistry().get(raceId);
        if (race == null) {
            CommandSupport.info(ctx, CommandText.keyValue("unknown race id", CommandText.value(raceId)), false);
            return null;
        }
        return race;
    }

    /**
     * Sorting the string ids gives tab completion a stable alphabetical order.
     */
    private static List<String> getRaceIdSuggestions() {
        return RaceAPI.getRaceRegistry().getIds().stream()
            .map(ResourceLocation::toString)
            .sorted()
            .toList();
    }

    /**
     * Gives a printable name that never fails: a null race prints as "null", and a race without a
     * registry name falls back to its class name.
     */
    private static String idOf(ManasRace race) {
        if (race == null) return "null";
        ResourceLocation id = race.getRegistryName();
        return id == null ? race.getClass().getName() : id.toString();
    }

    private DebugCommands() {
    }
}

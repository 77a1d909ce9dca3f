/*
 * build returns a node that a caller attaches under the mod's root command; ElementalCommands
 * supplies its own branch alongside the skill-lock and reset branches built here. Each executor
 * casts the target ServerPlayer to ISTExtrasPlayer, makes one storage call and reports through
 * CommandSupport. The executors return 1 when storage changed and 0 when the call left it as it
 * was, so callers of the command can tell the two apart.
 */
package org.dorlanor.stextras.command.player;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;

/**
 * Builds the "player" subcommand tree: the elemental soul commands that change state, admin skill
 * locks and a full reset of a player's STExtras data. Everything here needs permission level 2.
 * Storage changes reach the client with the player's next tick sync.
 */
public final class PlayerCommands {

    /**
     * Every subcommand acts on the command source when no player argument is given.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // The requires check on this root node gates every child, including the elemental branch.
        // Because the player argument is nested as an optional last step, "skills admin-lock
        // <skill>" targets the source and adding a player name targets that player.
        return Commands.literal("player")
                .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(ElementalCommands.buildPlayer())
                .then(Commands.literal("skills")
                        .then(Commands.literal("admin-lock")
                                .then(Commands.argument("skill", ResourceLocationArgument.id())
                                        .executes(ctx -> adminLock(ctx, CommandSupport.self(ctx)))
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> adminLock(ctx, EntityArgument.getPlayer(ctx, "player"))))))
                        .then(Commands.literal("admin-unlock")
                                .then(Commands.argument("skill", ResourceLocationArgument.id())
                                        .executes(ctx -> adminUnlock(ctx, CommandSupport.self(ctx)))
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> adminUnlock(ctx, EntityArgument.getPlayer(ctx, "player")))))))
                .then(Commands.literal("reset")
                        .executes(ctx -> resetData(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> resetData(ctx, EntityArgument.getPlayer(ctx, "player")))));
    }

    /**
     * Returns 0 when the skill was already admin-locked, so nothing changed.
     */
    private static int adminLock(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // Any well-formed resource location passes the argument parser; this method does not look
        // the id up anywhere.
        ResourceLocation skill = ResourceLocationArgument.getId(ctx, "skill");
        // A false result from the storage call is treated as "already locked" and changes nothing.
        if (!((ISTExtrasPlayer) target).addAdminLockedSkill(skill)) {
            CommandSupport.info(ctx, Component.empty()
                    .append(CommandText.keyValue("already admin-locked", CommandText.value(skill)))
                    .append(Component.literal(" "))
                    .append(CommandText.keyValue("target", CommandText.player(target))), false);
            // Returning 0 marks the command as a no-op for anything that reads its result.
            return 0;
        }
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.keyValue("admin-locked skill", CommandText.value(skill)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("target", CommandText.player(target))), true);
        return 1;
    }

    private static int adminUnlock(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        ResourceLocation skill = ResourceLocationArgument.getId(ctx, "skill");
        // Mirrors adminLock: a false result means the id was not in the admin-lock list.
        if (!((ISTExtrasPlayer) target).removeAdminLockedSkill(skill)) {
            CommandSupport.info(ctx, Component.empty()
                    .append(CommandText.keyValue("not admin-locked", CommandText.value(skill)))
                    .append(Component.literal(" "))
                    .append(CommandText.keyValue("target", CommandText.player(target))), false);
            return 0;
        }
        CommandSupport.success(ctx, Component.empty()
                .append(CommandText.keyValue("admin-unlocked skill", CommandText.value(skill)))
                .append(Component.literal(" "))
                .append(CommandText.keyValue("target", CommandText.player(target))), true);
        return 1;
    }

    /**
     * Clears essence, soul grade, both skill lock lists and the elemental souls. Quest data is
     * kept.
     */
    private static int resetData(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        ((ISTExtrasPlayer) target).stextras$clearAllData();
        // Always reports success and returns 1, even if the player had no stored data to clear.
        CommandSupport.success(ctx, CommandText.keyValue("reset player data for", CommandText.player(target)), true);
        return 1;
    }

    /**
     * Private constructor: the class only offers static builders and executors.
     */
    private PlayerCommands() {
    }
}

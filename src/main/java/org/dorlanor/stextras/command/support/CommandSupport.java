package org.dorlanor.stextras.command.support;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared send helpers for the "/stextras" commands. Every message starts with the same prefix, so
 * the command output is told apart from other chat.
 */
public final class CommandSupport {
    private static final String PREFIX = "[STExtras] ";

    /**
     * The player running the command. A source that is not a player gets the vanilla "a player is
     * required" error: the syntax exception is rethrown unchecked, so callers need no throws
     * clause and Brigadier still reports it as a command error.
     */
    public static ServerPlayer self(CommandContext<CommandSourceStack> ctx) {
        try {
            return ctx.getSource().getPlayerOrException();
        } catch (CommandSyntaxException exception) {
            throw CommandSupport.<RuntimeException>sneakyThrow(exception);
        }
    }

    /**
     * The broadcast flag is passed to sendSuccess as given, so true also tells the other
     * operators.
     */
    public static void success(CommandContext<CommandSourceStack> ctx, Component message, boolean broadcastToOps) {
        MutableComponent line = prefix(ChatFormatting.GREEN).append(message);
        ctx.getSource().sendSuccess(() -> line, broadcastToOps);
    }

    public static void success(CommandContext<CommandSourceStack> ctx, String message, boolean broadcastToOps) {
        success(ctx, Component.literal(message).withStyle(ChatFormatting.GREEN), broadcastToOps);
    }

    public static void failure(CommandContext<CommandSourceStack> ctx, Component message) {
        ctx.getSource().sendFailure(prefix(ChatFormatting.RED).append(message));
    }

    public static void failure(CommandContext<CommandSourceStack> ctx, String message) {
        failure(ctx, Component.literal(message).withStyle(ChatFormatting.RED));
    }

    /**
     * A neutral message sent through sendSuccess. It only differs from success in the prefix
     * colour.
     */
    public static void info(CommandContext<CommandSourceStack> ctx, Component message, boolean broadcastToOps) {
        MutableComponent line = prefix(ChatFormatting.AQUA).append(message);
        ctx.getSource().sendSuccess(() -> line, broadcastToOps);
    }

    /**
     * One message: a title line, then each entry on its own indented line. Never broadcast.
     */
    public static void panel(CommandContext<CommandSourceStack> ctx, String title, List<Component> lines) {
        MutableComponent panel = prefix(ChatFormatting.GOLD)
                .append(Component.literal("-- " + title + " --").withStyle(ChatFormatting.GOLD));
        for (Component line : lines) {
            panel.append(Component.literal("\n  ")).append(line);
        }
        ctx.getSource().sendSuccess(() -> panel, false);
    }

    /**
     * Days, hours, minutes and seconds, leaving out leading zero parts: 11525 gives "3h 12m 5s".
     * Zero and negative values give "0s".
     */
    public static String formatDuration(long seconds) {
        if (seconds <= 0) {
            return "0s";
        }
        long days = seconds / 86400L;
        long hours = (seconds % 86400L) / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;

        StringBuilder out = new StringBuilder();
        if (days > 0) out.append(days).append("d ");
        if (days > 0 || hours > 0) out.append(hours).append("h ");
        if (days > 0 || hours > 0 || minutes > 0) out.append(minutes).append("m ");
        out.append(secs).append("s");
        return out.toString();
    }

    private static MutableComponent prefix(ChatFormatting color) {
        return Component.literal(PREFIX).withStyle(color);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private CommandSupport() {
    }
}

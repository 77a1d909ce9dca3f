package org.dorlanor.stextras.command.support;

import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Consistent chat styling for command output: labels and keys are grey, values aqua, numbers
 * gold, players yellow, and booleans a green "true" or a red "false".
 */
public final class CommandText {

    /**
     * "key: value", with the separator in dark grey.
     */
    public static MutableComponent keyValue(String key, Component value) {
        return label(key)
                .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(value);
    }

    /**
     * Any object as text. Null and empty optionals or collections read "none", enum constants
     * read as their lowercased name, and collections are listed in brackets.
     */
    public static MutableComponent value(Object value) {
        return Component.literal(describe(value)).withStyle(ChatFormatting.AQUA);
    }

    public static MutableComponent number(int value) {
        return Component.literal(Integer.toString(value)).withStyle(ChatFormatting.GOLD);
    }

    public static MutableComponent bool(boolean value) {
        return Component.literal(Boolean.toString(value)).withStyle(value ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    public static MutableComponent player(ServerPlayer player) {
        return Component.literal(player.getGameProfile().getName()).withStyle(ChatFormatting.YELLOW);
    }

    public static MutableComponent label(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GRAY);
    }

    /**
     * A bracketed chip in the given colour, for example "[reset=true]".
     */
    public static MutableComponent tag(String text, ChatFormatting color) {
        return Component.literal("[" + text + "]").withStyle(color);
    }

    private static String describe(Object value) {
        if (value == null) {
            return "none";
        }
        if (value instanceof Optional<?> optional) {
            return optional.map(CommandText::describe).orElse("none");
        }
        if (value instanceof Collection<?> collection) {
            if (collection.isEmpty()) {
                return "none";
            }
            return collection.stream().map(CommandText::describe).collect(Collectors.joining(", ", "[", "]"));
        }
        if (value instanceof Enum<?> constant) {
            return constant.name().toLowerCase(Locale.ROOT);
        }
        return String.valueOf(value);
    }

    private CommandText() {
    }
}

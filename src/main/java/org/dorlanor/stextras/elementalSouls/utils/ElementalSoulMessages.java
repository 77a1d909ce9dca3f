/*
 * Builds small-caps chat components for elemental soul messages and sends them to a server player.
 * Each message is framed by a bold dark purple header and surrounding newlines. Helpers colour
 * plain text, soul names and error lines, and callers compose these into a body for sendInfo.
 */
package org.dorlanor.stextras.elementalSouls.utils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.utils.TextUtil;

public final class ElementalSoulMessages {
    private static final String HEADER = "Elemental Souls";

    private ElementalSoulMessages() {
    }

    public static void sendInfo(ServerPlayer player, MutableComponent body) {
        send(player, body);
    }

    public static void sendError(ServerPlayer player, Component message) {
        // Only the message's plain string is kept, so any styling it carried is replaced by red
        // small caps.
        send(player, text(message.getString(), ChatFormatting.RED));
    }

    public static MutableComponent normal(String text) {
        return text(text, ChatFormatting.GRAY);
    }

    public static MutableComponent error(String text) {
        return text(text, ChatFormatting.RED);
    }

    /**
     * Bold is switched off explicitly because send appends the body to a bold-styled root, and
     * child components inherit the parent's style.
     */
    public static MutableComponent text(String text, ChatFormatting color) {
        return Component.literal(TextUtil.toSmallCaps(text))
                .withStyle(style -> style.withColor(color).withBold(false));
    }

    /**
     * A null type gives a gray "Unknown" label instead of failing.
     */
    public static MutableComponent soulName(ElementalSoulType type) {
        if (type == null) {
            return text("Unknown", ChatFormatting.GRAY);
        }

        return text(type.displayName(), type.chatColor());
    }

    /**
     * The soul name keeps its own colour, and the suffix after it is gray.
     */
    public static MutableComponent soulNameWithSuffix(ElementalSoulType type) {
        return Component.empty()
                .append(soulName(type))
                .append(normal(" elemental soul"));
    }

    private static void send(ServerPlayer player, MutableComponent body) {
        // A null player drops the message silently.
        if (player == null) {
            return;
        }

        player.sendSystemMessage(
                Component.literal("\n")
                        .append(TextUtil.toSmallCaps(HEADER))
                        .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD)
                        .append(Component.literal("\n"))
                        .append(body)
                        .append(Component.literal("\n"))
        );
    }
}

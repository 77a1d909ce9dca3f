package org.dorlanor.stextras.net;

import net.minecraft.server.level.ServerPlayer;

/**
 * Checks made before a payload is sent to a player.
 */
public final class STNetworkGuards {

    /**
     * False for a null player, one with no connection yet, or one that has disconnected.
     */
    public static boolean canSendTo(ServerPlayer player) {
        return player != null && player.connection != null && !player.hasDisconnected();
    }

    /**
     * A name for log lines that never throws: "null" for a null player.
     */
    public static String playerName(ServerPlayer player) {
        if (player == null) return "null";
        return player.getGameProfile().getName();
    }

    private STNetworkGuards() {}
}

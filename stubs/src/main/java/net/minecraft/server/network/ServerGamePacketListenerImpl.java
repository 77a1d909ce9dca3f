// Stand-in for Minecraft (stubs/): a player's in-game connection on the server.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerPlayer player;

    /**
     * Unlike Minecraft's constructor, this one takes no network Connection, so the listener is
     * tied to no channel.
     */
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        super(server);
        this.player = player;
    }

    @Override
    protected ServerPlayer owner() {
        return player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}

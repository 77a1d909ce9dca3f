// Stand-in for Minecraft (stubs/): the online players; join/quit/respawn with player data saved in world/playerdata/<uuid>.dat.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import dev.architectury.event.events.common.PlayerEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new ConcurrentHashMap<>();
    /**
     * Ops live only in this map and are never saved, unlike Minecraft's ops list, which is stored
     * in ops.json.
     */
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final Path playerDataDir;

    public PlayerList(MinecraftServer server) {
        this.server = server;
        this.playerDataDir = server.getWorldPath().resolve("playerdata");
    }

    /** Connects a player: loads its saved data, puts it in its level, fires PLAYER_JOIN. */
    public void placeNewPlayer(ServerPlayer player) {
        // Unlike Minecraft's, this takes no network connection and sends no login packets.
        load(player);
        player.connection = new ServerGamePacketListenerImpl(server, player);
        ServerLevel level = player.serverLevel() != null ? player.serverLevel() : server.overworld();
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        level.addNewPlayer(player);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
    }

    /** Reads world/playerdata/<uuid>.dat into the player (Entity.load, which calls readAdditionalSaveData); null when there is none. */
    public CompoundTag load(ServerPlayer player) {
        Path file = playerDataDir.resolve(player.getStringUUID() + ".dat");
        if (!Files.exists(file)) return null;
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            player.load(tag);
            return tag;
        } catch (IOException e) {
            System.err.println("could not read " + file + ": " + e);
            return null;
        }
    }

    protected void save(ServerPlayer player) {
        // Only the entity data is written; Minecraft also saves the player's stats and
        // advancements here.
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        try {
            NbtIo.writeCompressed(tag, playerDataDir.resolve(player.getStringUUID() + ".dat"));
        } catch (IOException e) {
            System.err.println("could not write the data of " + player.getGameProfile().getName() + ": " + e);
        }
    }

    /** Disconnects a player: marks it disconnected, fires PLAYER_QUIT, saves it, takes it out of its level and the list. */
    public void remove(ServerPlayer player) {
        player.disconnect();
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        save(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        if (playersByUUID.get(player.getUUID()) == player) playersByUUID.remove(player.getUUID());
    }

    /**
     * Replaces a player by a fresh ServerPlayer (after death, or when returning from the End with keepAll=true):
     * the new one copies the old one's data (restoreFrom), takes its place and connection, and PLAYER_CLONE fires.
     */
    public ServerPlayer respawn(ServerPlayer oldPlayer, boolean keepAll) {
        // This always respawns into the overworld, unlike Minecraft, which uses the player's
        // respawn dimension and position.
        ServerLevel level = server.overworld();
        players.remove(oldPlayer);
        oldPlayer.serverLevel().removePlayerImmediately(oldPlayer, Entity.RemovalReason.DISCARDED);
        ServerPlayer newPlayer = new ServerPlayer(server, level, oldPlayer.getGameProfile());
        newPlayer.connection = oldPlayer.connection;
        newPlayer.connection.player = newPlayer;
        newPlayer.restoreFrom(oldPlayer, keepAll);
        newPlayer.setId(oldPlayer.getId());
        players.add(newPlayer);
        playersByUUID.put(newPlayer.getUUID(), newPlayer);
        level.addNewPlayer(newPlayer);
        PlayerEvent.PLAYER_CLONE.invoker().clone(oldPlayer, newPlayer, keepAll);
        return newPlayer;
    }

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) remove(p);
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        return playersByUUID.get(id);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) {
            if (overlay) p.displayClientMessage(message, true);
            else p.sendSystemMessage(message);
        }
    }

    public void op(GameProfile profile) {
        op(profile, server.getOperatorUserPermissionLevel());
    }

    /** Ops a player at a permission level (0 deops). */
    public void op(GameProfile profile, int level) {
        if (level <= 0) ops.remove(profile.getId());
        else ops.put(profile.getId(), level);
    }

    public int opLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    public MinecraftServer getServer() {
        return server;
    }
}

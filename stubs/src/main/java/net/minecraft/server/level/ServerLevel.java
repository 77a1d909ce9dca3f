// Stand-in for Minecraft (stubs/): a server-side world: its server, seed, saved data and players; tick() ticks every entity.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public long getSeed() { return server.getWorldSeed(); }

    public GameRules getGameRules() { return server.getGameRules(); }

    /** Saved data of this dimension (the server makes it: world/data for the overworld). */
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p) out.add(p);
        }
        return out;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        removeEntity(player);
    }

    /** Sends particles to the players in this level (nothing is drawn in this host); the number of players reached. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return players().size();
    }

    /** One server tick of this level: every entity (players included) ticks. */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickEntities();
    }
}

// Stand-in for Minecraft (stubs/): a player's stats on the server, kept in world/stats/<uuid>.json.
package net.minecraft.stats;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class ServerStatsCounter extends StatsCounter {
    private final File file;
    private final Set<Stat<?>> dirty = new HashSet<>();

    public ServerStatsCounter(MinecraftServer server, File file) {
        this.file = file;
        if (file.isFile()) {
            try {
                parseLocal(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                System.err.println("Stats file " + file + " could not be read: " + e);
            }
        }
    }

    @Override
    public void setValue(Player player, Stat<?> stat, int value) {
        super.setValue(player, stat, value);
        dirty.add(stat);
    }

    public void save() {
        JsonObject root = new JsonObject();
        JsonObject all = new JsonObject();
        for (Map.Entry<Stat<?>, Integer> e : stats.entrySet()) {
            String type = String.valueOf(BuiltInRegistries.STAT_TYPE.getKey(e.getKey().getType()));
            String key = String.valueOf(keyOf(e.getKey()));
            if (!all.has(type)) all.add(type, new JsonObject());
            all.getAsJsonObject(type).addProperty(key, e.getValue());
        }
        root.add("stats", all);
        // DataVersion is fixed here; Minecraft writes the running game's data version.
        root.addProperty("DataVersion", 3955);
        try {
            Files.createDirectories(file.toPath().getParent());
            Files.writeString(file.toPath(), root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Stats file " + file + " could not be written: " + e);
        }
    }

    private static <T> ResourceLocation keyOf(Stat<T> stat) {
        return stat.getType().keyOf(stat.getValue());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void parseLocal(String json) {
        // No data fixer runs, so an old stats file is read as it stands; Minecraft first upgrades
        // it to the current data version.
        JsonObject all = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("stats");
        if (all == null) return;
        for (String typeId : all.keySet()) {
            StatType type = BuiltInRegistries.STAT_TYPE.get(ResourceLocation.parse(typeId));
            if (type == null) continue;
            JsonObject values = all.getAsJsonObject(typeId);
            for (String valueId : values.keySet()) {
                Object value = type.valueOf(ResourceLocation.parse(valueId));
                if (value != null) stats.put(type.get(value), values.get(valueId).getAsInt());
            }
        }
    }

    /** Sends the changed stats to the player's client (this host has no client stats screen: it only clears the changes). */
    public void sendStats(ServerPlayer player) {
        dirty.clear();
    }
}

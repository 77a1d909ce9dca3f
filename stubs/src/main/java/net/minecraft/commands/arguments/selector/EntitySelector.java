// Stand-in for Minecraft (stubs/): a parsed target: @s, @p, @r, @a, @e (options type= and limit=), a player name or a UUID.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    /** Options in brackets filter and cap the found entities: @e[type=tensura:goblin,limit=1]. */
    public List<? extends Entity> findEntities(CommandSourceStack source) {
        int bracket = text.indexOf('[');
        if (bracket < 0) return find(source, text);
        List<? extends Entity> found = find(source, text.substring(0, bracket));
        for (String option : text.substring(bracket + 1, text.length() - 1).split(",")) {
            String[] kv = option.split("=", 2);
            if (kv[0].strip().equals("type")) {
                // This option only keeps entities whose registry id equals the given id, with
                // "minecraft:" added when the id has no namespace.
                found = found.stream().filter(e -> kv[1].strip().replaceFirst("^(?!.*:)", "minecraft:")
                        .equals(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())))).toList();
            } else if (kv[0].strip().equals("limit")) {
                found = found.subList(0, Math.min(found.size(), Integer.parseInt(kv[1].strip())));
            }
        }
        return found;
    }

    private List<? extends Entity> find(CommandSourceStack source, String text) {
        List<Entity> out = new ArrayList<>();
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        switch (text) {
            case "@s" -> {
                if (source.getEntity() != null) out.add(source.getEntity());
            }
            case "@p" -> {
                ServerPlayer nearest = null;
                double best = Double.MAX_VALUE;
                for (ServerPlayer p : players) {
                    double d = p.position().distanceToSqr(source.getPosition());
                    if (d < best) {
                        best = d;
                        nearest = p;
                    }
                }
                if (nearest != null) out.add(nearest);
            }
            case "@r" -> {
                if (!players.isEmpty()) out.add(players.get(new java.util.Random().nextInt(players.size())));
            }
            case "@a" -> out.addAll(players);
            case "@e" -> {
                for (ServerLevel level : source.getServer().getAllLevels()) {
                    for (Entity e : level.getAllEntities()) if (e.isAlive()) out.add(e);
                }
            }
            default -> {
                ServerPlayer byName = source.getServer().getPlayerList().getPlayerByName(text);
                if (byName != null) {
                    out.add(byName);
                } else {
                    try {
                        UUID id = UUID.fromString(text);
                        for (ServerLevel level : source.getServer().getAllLevels()) {
                            Entity e = level.getEntity(id);
                            if (e != null) {
                                out.add(e);
                                break;
                            }
                        }
                    } catch (IllegalArgumentException ignored) {
                        // not a UUID: no match
                    }
                }
            }
        }
        return out;
    }

    /** The one entity found (the argument only accepts selectors that match at most one). */
    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        // When several entities match, this returns the first one, where Minecraft throws because
        // the selector must match exactly one.
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw EntityArgument.NO_ENTITIES_FOUND.create();
        return found.get(0);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        // Returns the first player found, skipping other entities and any further players, where
        // Minecraft throws unless exactly one player matches.
        for (Entity e : findEntities(source)) if (e instanceof ServerPlayer p) return p;
        throw EntityArgument.NO_PLAYERS_FOUND.create();
    }

    @Override
    public String toString() {
        return text;
    }
}

// Stand-in for Minecraft (stubs/): a world: its blocks, the entities in it (by id), sounds, time and randomness. Ticking a level ticks its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected final List<Entity> entities = new ArrayList<>();
    public final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }

    @Nullable
    public MinecraftServer getServer() { return null; }

    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }

    // Blocks: ids by position (no entry is air), one store per dimension that the server and client level share
    // (the example is single-player).
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");
    private static final Map<ResourceKey<Level>, Map<BlockPos, ResourceLocation>> BLOCKS = new ConcurrentHashMap<>();

    private Map<BlockPos, ResourceLocation> blocks() { return BLOCKS.computeIfAbsent(dimension, d -> new ConcurrentHashMap<>()); }

    /** Places the block with this id at pos; minecraft:air clears it. */
    public boolean setBlock(BlockPos pos, ResourceLocation block) {
        ResourceLocation old = block.equals(AIR) ? blocks().remove(pos) : blocks().put(pos, block);
        return !block.equals(old == null ? AIR : old);
    }

    /** The id of the block at pos, minecraft:air where none is. */
    public ResourceLocation getBlock(BlockPos pos) { return blocks().getOrDefault(pos, AIR); }

    // Entities.
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Every entity in the level, players included (a copy). */
    public List<Entity> getAllEntities() { return new ArrayList<>(entities); }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) {
            if (e.getUUID().equals(uuid)) return e;
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) out.add(p);
        }
        return out;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** One game tick: time moves on, every entity ticks, removed entities leave the level. */
    public void tickEntities() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) {
                e.tick();
            }
        }
        entities.removeIf(e -> e.isRemoved() && !(e instanceof Player));
    }

    // Sounds: players who hear it are told through the host.
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSeededSound(except, x, y, z, sound.getLocation(), source);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(@Nullable Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
    }

    /**
     * Volume, pitch and position are dropped: the sound is reported once through the host if any
     * player other than except is in the level, while Minecraft sends it to each player within
     * hearing range.
     */
    protected void playSeededSound(@Nullable Player except, double x, double y, double z, ResourceLocation sound, SoundSource source) {
        for (Player p : players()) {
            if (p != except) {
                Host.print("sound", sound.toString());
                return;
            }
        }
    }
}

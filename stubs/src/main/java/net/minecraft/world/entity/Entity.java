// Stand-in for Minecraft (stubs/): an entity with id, UUID, position, motion, level, tags and tick.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float xRot;
    private float yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    public boolean noPhysics;
    private int remainingFireTicks;
    private int airSupply = 300;
    private boolean invulnerable;
    protected float width;
    protected float height;
    protected final RandomSource random = RandomSource.create();
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private Component customName;
    @Nullable
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.width = type.getWidth();
        this.height = type.getHeight();
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    @Nullable
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    // Position and motion.
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getEyeHeight() { return height * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void moveTo(Vec3 pos) { setPos(pos); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    /**
     * This stub adds the offset straight to the position with no collision, unlike Minecraft's
     * move, which also takes a MoverType.
     */
    public void move(Vec3 by) { setPos(x + by.x, y + by.y, z + by.z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public Vec2 getRotationVector() { return new Vec2(xRot, yRot); }

    // Size.
    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }

    public AABB getBoundingBox() {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    public void refreshDimensions() {
        this.width = type.getWidth();
        this.height = type.getHeight();
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position().distanceToSqr(pos); }
    public double distanceToSqr(double px, double py, double pz) { return position().distanceToSqr(px, py, pz); }

    // Life cycle.
    public void tick() {
        baseTick();
    }

    /**
     * This stub only counts down ticks, invulnerability and fire, whereas Minecraft's baseTick
     * also handles fire damage, water, portals and more.
     */
    public void baseTick() {
        tickCount++;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            onRemovedFromLevel();
        }
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void kill() { remove(RemovalReason.KILLED); }

    protected void onRemovedFromLevel() {
    }

    public boolean hurt(DamageSource source, float amount) {
        // This stub returns true whenever the entity is not invulnerable, whereas Minecraft's base
        // Entity.hurt marks the entity hurt and still returns false.
        return !isInvulnerableTo(source) && !isRemoved();
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // This stub checks only the generic_kill key, whereas Minecraft uses the
        // bypasses-invulnerability tag and also counts fire immunity and fall-damage immunity.
        return isRemoved() || invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL) && !source.isCreativePlayer();
    }

    public boolean isSpectator() { return false; }
    public boolean isAlliedTo(Entity other) { return false; }

    // Tags and names.
    public Set<String> getTags() { return tags; }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return getStringUUID(); }

    // Commands: an entity is a command source (entity-run commands answer nobody).
    @Override
    public void sendSystemMessage(Component message) {
    }

    @Override
    public boolean acceptsSuccess() { return level != null && level.getServer() != null; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }

    protected int getPermissionLevel() { return 0; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), getRotationVector(), level instanceof ServerLevel serverLevel ? serverLevel : null,
                getPermissionLevel(), getName().getString(), getDisplayName(), level.getServer(), this);
    }

    // Saving.
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // This stub writes the position as one "x,y,z" string and the UUID as a string, and load
        // reads only that form, whereas Minecraft saves a list of three doubles and an int-array
        // UUID.
        tag.putString("Pos", x + "," + y + "," + z);
        tag.putString("UUID", uuid.toString());
        tag.putInt("Invulnerable", invulnerable ? 1 : 0);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            tags.forEach(t -> list.add(StringTag.valueOf(t)));
            tag.put("Tags", list);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.contains("Pos", Tag.TAG_STRING)) {
            String[] pos = tag.getString("Pos").split(",");
            setPos(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2]));
        }
        if (tag.contains("UUID", Tag.TAG_STRING)) {
            uuid = UUID.fromString(tag.getString("UUID"));
        }
        invulnerable = tag.getInt("Invulnerable") != 0;
        tags.clear();
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            ListTag list = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                tags.add(list.getString(i));
            }
        }
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return getName().getString() + " #" + id;
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}

// Stand-in for Minecraft (stubs/): the game rules of a world: keys registered statically, values held per GameRules instance.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", Category.PLAYER, BooleanValue.create(false));
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = register("showDeathMessages", Category.CHAT, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", Category.SPAWNING, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = register("sendCommandFeedback", Category.CHAT, BooleanValue.create(true));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        GAME_RULE_TYPES.forEach((key, type) -> rules.put(key, type.createRule()));
    }

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        // A second registration under the same name silently overwrites the first here, while
        // Minecraft throws on a duplicate game rule name.
        GAME_RULE_TYPES.put(key, type);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> GAME_RULE_TYPES.get(k).createRule());
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        rules.forEach((key, value) -> tag.putString(key.getId(), value.serialize()));
        return tag;
    }

    public void loadFromTag(CompoundTag tag) {
        rules.forEach((key, value) -> {
            if (tag.contains(key.getId())) value.deserialize(tag.getString(key.getId()));
        });
    }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }

    /**
     * There is no equals or hashCode here, so keys match only by identity; Minecraft's keys are
     * equal when their ids are.
     */
    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() { return id; }
        public Category getCategory() { return category; }
        public String getDescriptionId() { return "gamerule." + id; }

        @Override
        public String toString() { return id; }
    }

    public static class Type<T extends Value<T>> {
        private final Function<Type<T>, T> constructor;

        Type(Function<Type<T>, T> constructor) {
            this.constructor = constructor;
        }

        public T createRule() { return constructor.apply(this); }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        protected Value(Type<T> type) {
            this.type = type;
        }

        public abstract String serialize();

        protected abstract void deserialize(String value);

        public abstract int getCommandResult();

        @Override
        public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(t -> new BooleanValue(t, defaultValue));
        }

        public boolean get() { return value; }

        /**
         * The server is ignored and no change callback runs, unlike Minecraft, which notifies the
         * rule's listener on set.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }

        @Override
        public String serialize() { return Boolean.toString(value); }

        @Override
        protected void deserialize(String s) { this.value = Boolean.parseBoolean(s); }

        @Override
        public int getCommandResult() { return value ? 1 : 0; }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(Type<IntegerValue> type, int value) {
            super(type);
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return new Type<>(t -> new IntegerValue(t, defaultValue));
        }

        public int get() { return value; }

        /**
         * As with BooleanValue.set, the server is ignored and no change callback runs.
         */
        public void set(int value, MinecraftServer server) { this.value = value; }

        @Override
        public String serialize() { return Integer.toString(value); }

        @Override
        protected void deserialize(String s) {
            try {
                this.value = Integer.parseInt(s);
            } catch (NumberFormatException ignored) {
            }
        }

        @Override
        public int getCommandResult() { return value; }
    }
}

// Stand-in for Minecraft (stubs/): a kind of entity: factory, category and size; vanilla kinds registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Only a few vanilla kinds are registered here, each built on a plain Mob, AgeableMob or
 * ItemEntity constructor, unlike Minecraft, where kinds such as zombie or blaze each have their
 * own entity class.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Mob> ZOMBIE = register("zombie", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Mob> SKELETON = register("skeleton", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<Mob> CREEPER = register("creeper", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<Mob> SPIDER = register("spider", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(1.4F, 0.9F));
    public static final EntityType<Mob> CAVE_SPIDER = register("cave_spider", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.7F, 0.5F));
    public static final EntityType<Mob> HUSK = register("husk", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    /**
     * Minecraft marks the blaze as fire-immune; here it is not.
     */
    public static final EntityType<Mob> BLAZE = register("blaze", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.8F));
    public static final EntityType<Mob> DROWNED = register("drowned", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Mob> ENDERMAN = register("enderman", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 2.9F));
    public static final EntityType<Mob> PHANTOM = register("phantom", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.9F, 0.5F));
    public static final EntityType<Mob> SILVERFISH = register("silverfish", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.4F, 0.3F));
    public static final EntityType<Mob> VINDICATOR = register("vindicator", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Mob> WITCH = register("witch", Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<AgeableMob> PIG = register("pig", Builder.<AgeableMob>of(AgeableMob::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<AgeableMob> VILLAGER = register("villager", Builder.<AgeableMob>of(AgeableMob::new, MobCategory.MISC).sized(0.6F, 1.95F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final boolean fireImmune;
    @Nullable
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }

    @Nullable
    public T create(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public boolean fireImmune() { return fireImmune; }

    public boolean is(TagKey<EntityType<?>> tag) {
        return tag.contains(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            // An unregistered type gives "entity.unregistered" here, where Minecraft gives
            // "entity.unregistered_sadface".
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() { return getDescriptionId(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        /**
         * The id is ignored here, unlike Minecraft, which uses it to look up the type's data-fixer
         * schema.
         */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height, fireImmune);
        }
    }
}

// Stand-in for Tensura (stubs/): Tensura's entity types (registered in the entity type registry), with a plain monster and bosses.
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.field.ShadowBindHands;
import io.github.manasmods.tensura.entity.magic.field.haki.HakiField;
import io.github.manasmods.tensura.entity.magic.field.haki.SacredHakiField;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;

public final class TensuraEntityTypes {
    public static final EntityType<MagicCircle> MAGIC_CIRCLE = register("magic_circle",
            EntityType.Builder.<MagicCircle>of(MagicCircle::new, MobCategory.MISC).sized(1.0F, 0.1F));
    public static final EntityType<ShadowBindHands> SHADOW_BIND_HANDS = register("shadow_bind_hands",
            EntityType.Builder.<ShadowBindHands>of(ShadowBindHands::new, MobCategory.MISC).sized(1.0F, 0.5F));
    public static final EntityType<LightArrowProjectile> LIGHT_ARROW = register("light_arrow",
            EntityType.Builder.<LightArrowProjectile>of(LightArrowProjectile::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<HakiField> HAKI_FIELD = register("haki_field",
            EntityType.Builder.<HakiField>of(HakiField::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<SacredHakiField> SACRED_HAKI_FIELD = register("sacred_haki_field",
            EntityType.Builder.<SacredHakiField>of(SacredHakiField::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Mob> GOBLIN = register("goblin",
            EntityType.Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.5F));
    public static final EntityType<Mob> ORC_DISASTER = register("orc_disaster",
            EntityType.Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(1.5F, 3.0F));
    public static final EntityType<Mob> IFRIT = register("ifrit",
            EntityType.Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.8F, 2.0F));

    private TensuraEntityTypes() {
    }

    private static <T extends net.minecraft.world.entity.Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", name), builder.build(name));
    }

    public static void init() {
    }
}

// Stand-in for Minecraft (stubs/): vanilla entity type tags (with the vanilla members of the entity types this host has).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> UNDEAD = create("undead");

    static {
        TagKey.bind(UNDEAD, ResourceLocation.withDefaultNamespace("zombie"), ResourceLocation.withDefaultNamespace("skeleton"));
    }

    private EntityTypeTags() {
    }

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}

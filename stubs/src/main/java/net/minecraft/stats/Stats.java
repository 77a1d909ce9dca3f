// Stand-in for Minecraft (stubs/): the stat types (registered in BuiltInRegistries.STAT_TYPE).
package net.minecraft.stats;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Only three of Minecraft's stat types exist here; item, block and the other types are absent.
 */
public class Stats {
    public static final StatType<ResourceLocation> CUSTOM = makeRegistryStatType("custom", BuiltInRegistries.CUSTOM_STAT);
    public static final StatType<EntityType<?>> ENTITY_KILLED = makeRegistryStatType("killed", BuiltInRegistries.ENTITY_TYPE);
    public static final StatType<EntityType<?>> ENTITY_KILLED_BY = makeRegistryStatType("killed_by", BuiltInRegistries.ENTITY_TYPE);

    private static <T> StatType<T> makeRegistryStatType(String id, Registry<T> registry) {
        return Registry.register(BuiltInRegistries.STAT_TYPE, ResourceLocation.withDefaultNamespace(id),
                new StatType<>(registry, Component.translatable("stat_type.minecraft." + id)));
    }
}

// Stand-in for ManasCore (stubs/): an entity's race (its race type plus an NBT tag).
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.registry.RegistryTags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;

import java.util.List;

public class ManasRaceInstance {
    private final ManasRace race;
    private CompoundTag tag;

    public ManasRaceInstance(ManasRace race) {
        this.race = race;
    }

    public ManasRace getRace() {
        return race;
    }

    public ResourceLocation getRaceId() {
        return race.getRegistryName();
    }

    public MutableComponent getDisplayName() {
        return race.getName();
    }

    public boolean is(TagKey<ManasRace> tag) {
        return RegistryTags.isIn(RaceAPI.getRaceRegistry(), tag, race);
    }

    public List<ManasRace> getNextEvolutions(LivingEntity entity) {
        return race.getNextEvolutions(this, entity);
    }

    public List<ManasRace> getPreviousEvolutions(LivingEntity entity) {
        return race.getPreviousEvolutions(this, entity);
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
}

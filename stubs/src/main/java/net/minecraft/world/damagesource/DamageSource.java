// Stand-in for Minecraft (stubs/): what hurt an entity (type, direct and causing entity), plus the fields Tensura adds.
package net.minecraft.world.damagesource;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    private float resistanceBypassLevel;
    @Nullable
    private Element element;
    @Nullable
    private ManasSkillInstance abilityInstance;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 position) {
        this(type, null, null, position);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    /**
     * The position argument is dropped here, whereas Minecraft's DamageSource keeps it as the
     * source position.
     */
    private DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    @Nullable
    public Entity getEntity() { return causingEntity; }

    @Nullable
    public Entity getDirectEntity() { return directEntity; }

    public DamageType type() { return type.value(); }

    public String getMsgId() { return type().msgId(); }

    public boolean is(ResourceKey<DamageType> key) {
        return key.equals(DamageTypes.keyOf(type()));
    }

    public boolean is(TagKey<DamageType> tag) {
        ResourceKey<DamageType> key = DamageTypes.keyOf(type());
        return key != null && tag.contains(key.location());
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.getAbilities().instabuild;
    }

    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String base = "death.attack." + getMsgId();
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        if (killer != null) {
            // Unlike Minecraft, this stub never picks the ".item" death message when the killer
            // holds a custom-named item.
            return Component.translatable(base + ".player", victim.getDisplayName(), killer.getDisplayName());
        }
        return Component.translatable(base, victim.getDisplayName());
    }

    // Members Tensura adds to DamageSource.
    public float tensura$getResistanceBypassLevel() { return resistanceBypassLevel; }

    public void tensura$setResistanceBypassLevel(float level) { this.resistanceBypassLevel = level; }

    @Nullable
    public Element tensura$getElement() { return element; }

    public void tensura$setElement(@Nullable Element element) { this.element = element; }

    @Nullable
    public ManasSkillInstance tensura$getAbilityInstance() { return abilityInstance; }

    public void tensura$setAbilityInstance(@Nullable ManasSkillInstance instance) { this.abilityInstance = instance; }

    @Override
    public String toString() { return "damage " + getMsgId(); }
}

// Stand-in for Tensura (stubs/): a holy haki; its effect is stronger than the plain one.
package io.github.manasmods.tensura.entity.magic.field.haki;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SacredHakiField extends HakiField {
    public SacredHakiField(EntityType<? extends SacredHakiField> type, Level level) {
        super(type, level);
    }

    public SacredHakiField(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.SACRED_HAKI_FIELD, level);
        setOwner(owner);
        setPos(owner.position());
    }

    @Override
    public void applyEffect(LivingEntity target, boolean instant) {
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), instant ? 80 : 60, amplifier + 1));
    }
}

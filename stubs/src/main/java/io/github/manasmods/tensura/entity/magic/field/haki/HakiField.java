// Stand-in for Tensura (stubs/): a haki aura around its owner; when it ticks it applies its effect to every living entity in range.
package io.github.manasmods.tensura.entity.magic.field.haki;

import io.github.manasmods.tensura.entity.SkillEntity;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class HakiField extends SkillEntity {
    protected double radius = 8.0;
    protected int interval = 20;
    protected int amplifier;

    public HakiField(EntityType<? extends HakiField> type, Level level) {
        super(type, level);
    }

    public HakiField(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.HAKI_FIELD, level);
        setOwner(owner);
        setPos(owner.position());
    }

    public double getRadius() { return radius; }

    /** Frightens the target (movement interference); instant marks the first pulse of the field. */
    public void applyEffect(LivingEntity target, boolean instant) {
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), instant ? 60 : 40, amplifier));
    }

    @Override
    public void tick() {
        if (owner != null) {
            if (!owner.isAlive()) {
                discard();
                return;
            }
            setPos(owner.position());
        }
        boolean instant = tickCount == 0;
        super.tick();
        if (isRemoved() || level().isClientSide() || !(instant || tickCount % interval == 0)) return;
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius),
                other -> other != owner && other.isAlive() && other.distanceToSqr(this) <= radius * radius)) {
            applyEffect(target, instant);
        }
    }
}

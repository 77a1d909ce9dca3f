// Stand-in for Tensura (stubs/): a light arrow that flies (optionally homing) and hurts what it touches with light damage.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.SkillEntity;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.HashSet;
import java.util.Set;

public class LightArrowProjectile extends SkillEntity {
    private float speed = 1.0F;
    private LivingEntity homingTarget;
    private boolean piercingBlock;
    private boolean piercingEntity;
    private boolean ignoreInvulnerabilityOnHit;
    private final Set<LivingEntity> hit = new HashSet<>();

    public LightArrowProjectile(EntityType<? extends LightArrowProjectile> type, Level level) {
        super(type, level);
    }

    public LightArrowProjectile(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.LIGHT_ARROW, level);
        setOwner(owner);
        setPos(owner.getEyePosition());
    }

    public void setSpeed(float speed) { this.speed = speed; }

    public void shootFromRot(Vec3 direction) { setDeltaMovement(direction.normalize().scale(speed)); }

    public void setHomingTarget(LivingEntity target) { this.homingTarget = target; }

    public void setPiercingBlock(boolean piercing) { this.piercingBlock = piercing; }

    public void setPiercingEntity(boolean piercing) { this.piercingEntity = piercing; }

    public void setIgnoreInvulnerabilityOnHit(boolean ignore) { this.ignoreInvulnerabilityOnHit = ignore; }

    public void setSkill(LivingEntity owner, ManasSkillInstance instance, TensuraSkill skill, int mode, float apCost) {
        this.owner = owner;
        this.skillInstance = instance;
        this.skill = skill;
        this.mode = mode;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved() || level().isClientSide()) return;
        if (homingTarget != null && homingTarget.isAlive()) {
            shootFromRot(homingTarget.getEyePosition().subtract(position()));
        }
        setPos(position().add(getDeltaMovement()));
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.3),
                other -> other != owner && other.isAlive() && !hit.contains(other))) {
            hit.add(target);
            if (damage > 0 && skill != null) {
                if (ignoreInvulnerabilityOnHit) target.invulnerableTime = 0;
                target.hurt(skill.createSource(skillInstance, owner, TensuraDamageTypes.LIGHT_ELEMENTAL, mode), damage);
            }
            if (!piercingEntity) {
                discard();
                return;
            }
        }
    }
}

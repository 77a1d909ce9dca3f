// Stand-in for Tensura (stubs/): shadow hands that stay on a target, stop its motion, apply their effect each tick and may hurt it each second.
package io.github.manasmods.tensura.entity.magic.field;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.SkillEntity;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ShadowBindHands extends SkillEntity {
    private LivingEntity target;
    private MobEffectInstance mobEffect;
    private float size = 1.0F;
    private float visualSize = 1.0F;

    public ShadowBindHands(EntityType<? extends ShadowBindHands> type, Level level) {
        super(type, level);
    }

    public ShadowBindHands(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.SHADOW_BIND_HANDS, level);
        setOwner(owner);
    }

    public void setTarget(LivingEntity target) { this.target = target; }

    public LivingEntity getTarget() { return target; }

    public void setSkill(LivingEntity owner, ManasSkillInstance instance, TensuraSkill skill, int mode) {
        this.owner = owner;
        this.skillInstance = instance;
        this.skill = skill;
        this.mode = mode;
    }

    public void setMobEffect(MobEffectInstance effect) { this.mobEffect = effect; }

    public void setSize(float size) { this.size = size; }

    public void setVisualSize(float visualSize) { this.visualSize = visualSize; }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved() || level().isClientSide()) return;
        if (target == null || !target.isAlive()) {
            discard();
            return;
        }
        // The hands stay on the target (wherever it is moved) and stop its own motion.
        setPos(target.position());
        target.setDeltaMovement(0.0, 0.0, 0.0);
        if (mobEffect != null) target.addEffect(new MobEffectInstance(mobEffect));
        if (damage > 0 && skill != null && tickCount % 20 == 0) {
            target.hurt(skill.createSource(skillInstance, owner, TensuraDamageTypes.DARKNESS_ELEMENTAL, mode), damage);
        }
    }
}

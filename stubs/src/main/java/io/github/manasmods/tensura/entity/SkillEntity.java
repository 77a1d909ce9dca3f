// Stand-in for Tensura (stubs/): an entity made by a skill: owner, skill, mode, damage and a life in ticks after which it vanishes.
package io.github.manasmods.tensura.entity;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SkillEntity extends Entity {
    protected LivingEntity owner;
    protected ManasSkillInstance skillInstance;
    protected TensuraSkill skill;
    protected int mode;
    protected int life = -1;
    protected float damage;
    protected String animation = "";

    public SkillEntity(EntityType<? extends SkillEntity> type, Level level) {
        super(type, level);
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Ticks left; -1 lives until discarded. */
    public void setLife(int life) {
        this.life = life;
    }

    public void increaseLife(int ticks) {
        if (life >= 0) life += ticks;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void triggerAnim(String controller, String animation) {
        this.animation = controller + ":" + animation;
    }

    @Override
    public void tick() {
        super.tick();
        if (life > 0 && --life == 0) discard();
    }
}

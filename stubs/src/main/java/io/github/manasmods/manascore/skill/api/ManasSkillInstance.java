// Stand-in for ManasCore (stubs/): one entity's copy of a skill: mastery, toggle, cooldowns per mode, removal timer, NBT tag.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;

import java.util.HashMap;
import java.util.Map;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private int mastery;
    private boolean toggled;
    private int removeTime = -1;
    private final Map<Integer, Integer> coolDowns = new HashMap<>();
    private CompoundTag tag;
    private boolean dirty;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public boolean is(TagKey<ManasSkill> tag) {
        return skill.is(tag);
    }

    public int getMastery() {
        return mastery;
    }

    public void setMastery(int mastery) {
        this.mastery = mastery;
        markDirty();
    }

    public int getMaxMastery() {
        return skill.getMaxMastery();
    }

    public boolean isMastered(LivingEntity entity) {
        return mastery >= getMaxMastery();
    }

    public void addMasteryPoint(LivingEntity entity) {
        if (isMastered(entity)) return;
        setMastery(mastery + 1);
        if (isMastered(entity)) {
            skill.onSkillMastered(this, entity);
            SkillEvents.SKILL_MASTERED.invoker().mastered(this, entity);
        }
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        markDirty();
    }

    public int getCoolDown(int mode) {
        return coolDowns.getOrDefault(mode, 0);
    }

    /** Cooldown in seconds for the given mode. */
    public void setCoolDown(int seconds, int mode) {
        coolDowns.put(mode, Math.max(0, seconds));
        markDirty();
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    /** Called once a second by the storage. */
    public void decreaseCoolDowns() {
        coolDowns.replaceAll((mode, seconds) -> Math.max(0, seconds - 1));
    }

    public int getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(int ticks) {
        this.removeTime = ticks;
        markDirty();
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean canBeToggled(LivingEntity entity) {
        return skill.canBeToggled(this, entity);
    }

    public boolean canTick(LivingEntity entity) {
        return skill.canTick(this, entity);
    }

    public void onToggleOn(LivingEntity entity) {
        skill.onToggleOn(this, entity);
    }

    public void onToggleOff(LivingEntity entity) {
        skill.onToggleOff(this, entity);
    }

    public void onTick(LivingEntity entity) {
        skill.onTick(this, entity);
    }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) {
        skill.onPressed(this, entity, keyNumber, mode);
    }

    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) {
        return skill.onHeld(this, entity, heldTicks, mode);
    }

    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        skill.onRelease(this, entity, heldTicks, keyNumber, mode);
    }

    public void onLearnSkill(LivingEntity entity) {
        skill.onLearnSkill(this, entity);
    }

    public void onForgetSkill(LivingEntity entity) {
        skill.onForgetSkill(this, entity);
    }
}

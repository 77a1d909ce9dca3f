// Stand-in for ManasCore (stubs/): an entity's learned skills plus the press/hold/release and toggle paths that drive them.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.Skills;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class SkillStorage implements Skills {
    private LivingEntity owner;
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    private boolean dirty;
    private int ticks;
    private ResourceLocation held;
    private int heldTicks;
    private int heldKey;
    private int heldMode;

    public SkillStorage(LivingEntity owner) {
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    @Override
    public Collection<ManasSkillInstance> getLearnedSkills() {
        return Collections.unmodifiableCollection(skills.values());
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ResourceLocation skillId) {
        return Optional.ofNullable(skills.get(skillId));
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return getSkill(skill.getRegistryName());
    }

    @Override
    public boolean learnSkill(ManasSkillInstance instance) {
        ResourceLocation id = instance.getSkillId();
        if (id == null || skills.containsKey(id)) return false;
        skills.put(id, instance);
        instance.onLearnSkill(owner);
        markDirty();
        return true;
    }

    @Override
    public boolean forgetSkill(ResourceLocation skillId) {
        ManasSkillInstance instance = skills.get(skillId);
        if (instance == null) return false;
        if (skillId.equals(held)) held = null;
        if (instance.isToggled()) {
            instance.onToggleOff(owner);
            instance.setToggled(false);
        }
        skills.remove(skillId);
        instance.onForgetSkill(owner);
        markDirty();
        return true;
    }

    public void forgetAll() {
        for (ResourceLocation id : new ArrayList<>(skills.keySet())) forgetSkill(id);
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Toggle key: switches a toggleable skill on or off. Returns false when the skill is missing or cannot be toggled. */
    public boolean toggleSkill(ResourceLocation skillId) {
        ManasSkillInstance instance = skills.get(skillId);
        if (instance == null) return false;
        if (instance.isToggled()) {
            instance.onToggleOff(owner);
            instance.setToggled(false);
        } else {
            if (!instance.canBeToggled(owner)) return false;
            instance.setToggled(true);
            instance.onToggleOn(owner);
        }
        markDirty();
        return true;
    }

    /** Skill key pressed: onPressed, then the skill is held (onHeld every tick) until releaseSkill or onHeld returns false. */
    public boolean pressSkill(ResourceLocation skillId, int keyNumber, int mode) {
        ManasSkillInstance instance = skills.get(skillId);
        if (instance == null) return false;
        if (instance.onCoolDown(mode)) {
            if (owner instanceof Player player) {
                player.displayClientMessage(Component.translatableWithFallback("manascore.skill.cooldown", "%s is on cooldown (%s s)", instance.getSkill().getName(), instance.getCoolDown(mode)), true);
            }
            return false;
        }
        if (held != null) interruptHold();
        instance.onPressed(owner, keyNumber, mode);
        held = skillId;
        heldTicks = 0;
        heldKey = keyNumber;
        heldMode = mode;
        return true;
    }

    /** Skill key released: onRelease with the ticks the key was held. */
    public boolean releaseSkill() {
        if (held == null) return false;
        ManasSkillInstance instance = skills.get(held);
        held = null;
        if (instance != null) instance.onRelease(owner, heldTicks, heldKey, heldMode);
        return instance != null;
    }

    public ResourceLocation getHeldSkill() {
        return held;
    }

    private void interruptHold() {
        ManasSkillInstance instance = skills.get(held);
        held = null;
        if (instance != null && instance.getSkill() instanceof HeldInterrupt skill
                && skill.shouldTriggerReleaseOnHeldInterrupt(instance, owner, heldTicks, heldMode)) {
            instance.onRelease(owner, heldTicks, heldKey, heldMode);
        }
    }

    public void tick() {
        ticks++;
        for (ManasSkillInstance instance : new ArrayList<>(skills.values())) {
            if (ticks % 20 == 0) instance.decreaseCoolDowns();
            if (instance.getRemoveTime() > 0) {
                instance.setRemoveTime(instance.getRemoveTime() - 1);
                if (instance.getRemoveTime() == 0) {
                    forgetSkill(instance.getSkillId());
                    continue;
                }
            }
            if (instance.canTick(owner)) instance.onTick(owner);
        }
        if (held != null) {
            ManasSkillInstance instance = skills.get(held);
            if (instance == null) {
                held = null;
            } else if (!instance.onHeld(owner, heldTicks++, heldMode)) {
                interruptHold();
            }
        }
    }

    /** Implemented by skills that want onRelease when their hold ends without a key release. */
    public interface HeldInterrupt {
        boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode);
    }
}

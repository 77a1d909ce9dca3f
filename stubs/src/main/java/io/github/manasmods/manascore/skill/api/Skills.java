// Stand-in for ManasCore (stubs/): the skills an entity has learned.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Optional;

public interface Skills {
    Collection<ManasSkillInstance> getLearnedSkills();

    Optional<ManasSkillInstance> getSkill(ResourceLocation skillId);

    Optional<ManasSkillInstance> getSkill(ManasSkill skill);

    boolean learnSkill(ManasSkillInstance instance);

    boolean forgetSkill(ResourceLocation skillId);

    void markDirty();
}

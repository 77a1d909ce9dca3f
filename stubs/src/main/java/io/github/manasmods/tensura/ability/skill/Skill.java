// Stand-in for Tensura (stubs/): a Tensura skill of a type (extra, unique...), with acquiring cost and requirement.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.config.SkillConfig;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class Skill extends TensuraSkill {
    public static final SkillConfig BASE_CONFIG = ConfigRegistry.getConfig(SkillConfig.class) != null
            ? ConfigRegistry.getConfig(SkillConfig.class) : ConfigRegistry.registerConfig(new SkillConfig());

    private final SkillType type;

    public Skill(SkillType type) {
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }

    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + type.name().toLowerCase(Locale.ROOT) + "/" + id.getPath() + ".png");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    /** Whether the player may acquire this skill with the given EP (none without a requirement of its own). */
    public boolean checkAcquiringRequirement(Player player, double ep) {
        return false;
    }

    public enum SkillType {
        INTRINSIC, COMMON, EXTRA, UNIQUE, ULTIMATE, RESISTANCE
    }
}

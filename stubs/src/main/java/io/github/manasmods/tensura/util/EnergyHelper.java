// Stand-in for Tensura (stubs/): pays skill costs from an entity's aura and magicule, and raises max EP (a player then acquires the skills it now qualifies for).
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

public final class EnergyHelper {
    private EnergyHelper() {
    }

    /** The skill's own cost for this mode (TensuraSkill.isOutOfEnergy); pays it when there is enough. */
    public static boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return instance.getSkill() instanceof TensuraSkill skill && skill.isOutOfEnergy(entity, instance, mode, 1.0F);
    }

    /** True (and a message to a player) when aura or magicule is short; otherwise both costs are taken. Creative players pay nothing. */
    public static boolean isOutOfEnergy(LivingEntity entity, double auraCost, double magiculeCost) {
        if (entity instanceof Player player && player.getAbilities().instabuild) return false;
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence.getAura() < auraCost || existence.getMagicule() < magiculeCost) {
            if (entity instanceof Player player) {
                player.displayClientMessage(existence.getMagicule() < magiculeCost
                        ? Component.translatableWithFallback("tensura.skill.lack_magicule", "Not enough magicule")
                        : Component.translatableWithFallback("tensura.skill.lack_aura", "Not enough aura"), true);
            }
            return true;
        }
        existence.setAura(existence.getAura() - auraCost);
        existence.setMagicule(existence.getMagicule() - magiculeCost);
        return false;
    }

    /** Raises max magicule and max aura by half the amount each; a player then acquires the skills whose requirement the new EP meets. */
    public static void increaseMaxEP(LivingEntity entity, double amount) {
        for (AttributeInstance instance : new AttributeInstance[]{entity.getAttribute(TensuraAttributes.MAX_MAGICULE), entity.getAttribute(TensuraAttributes.MAX_AURA)}) {
            if (instance != null) instance.setBaseValue(instance.getBaseValue() + amount / 2.0);
        }
        if (entity instanceof Player player) SkillHelper.learnAcquirableSkills(player);
    }

    /** Max magicule plus max aura. */
    public static double getEP(LivingEntity entity) {
        return entity.getAttributeValue(TensuraAttributes.MAX_MAGICULE) + entity.getAttributeValue(TensuraAttributes.MAX_AURA);
    }
}

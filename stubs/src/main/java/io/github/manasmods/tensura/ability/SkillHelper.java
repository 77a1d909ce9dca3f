// Stand-in for Tensura (stubs/): learning skills (with a message to players) and acquiring them against their requirement and cost.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class SkillHelper {
    private SkillHelper() {
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) {
        return learnSkill(entity, instance, -1, Component.translatableWithFallback("tensura.skill.acquire", "You acquired %s", instance.getSkill().getName()));
    }

    /** removeTime in ticks (-1 or 0: permanent); an empty message sends nothing. */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance, int removeTime, Component message) {
        if (removeTime > 0) instance.setRemoveTime(removeTime);
        if (!SkillAPI.getSkillsFrom(entity).learnSkill(instance)) return false;
        if (entity instanceof Player player && message != null && !message.getString().isEmpty()) {
            player.displayClientMessage(message, false);
        }
        return true;
    }

    /** Tensura's check after an EP change: every skill not yet learned whose acquiring requirement the player's EP now meets is learned. */
    public static void learnAcquirableSkills(Player player) {
        double ep = EnergyHelper.getEP(player);
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (skill instanceof Skill tensuraSkill && SkillAPI.getSkillsFrom(player).getSkill(skill).isEmpty()
                    && tensuraSkill.checkAcquiringRequirement(player, ep)) {
                learnSkill(player, skill.createDefaultInstance());
            }
        }
    }

    /** Tensura's acquiring path: checks the skill's requirement with the player's EP and pays its acquiring magicule cost. */
    public static boolean acquireSkill(Player player, ManasSkill skill) {
        if (skill instanceof Skill tensuraSkill) {
            if (!tensuraSkill.checkAcquiringRequirement(player, EnergyHelper.getEP(player))) {
                player.displayClientMessage(Component.translatableWithFallback("tensura.skill.requirement_not_met", "You do not meet the requirement for %s", skill.getName()), false);
                return false;
            }
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            double cost = tensuraSkill.getDefaultAcquiringMagiculeCost();
            if (existence.getMagicule() < cost) {
                player.displayClientMessage(Component.translatableWithFallback("tensura.skill.lack_magicule", "Not enough magicule"), false);
                return false;
            }
            if (!learnSkill(player, skill.createDefaultInstance())) return false;
            existence.setMagicule(existence.getMagicule() - cost);
            return true;
        }
        return learnSkill(player, skill.createDefaultInstance());
    }
}

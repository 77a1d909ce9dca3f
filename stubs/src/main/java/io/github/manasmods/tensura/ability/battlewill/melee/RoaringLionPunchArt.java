// Stand-in for Tensura (stubs/): an instant punch; on press it pays its aura cost and strikes.
package io.github.manasmods.tensura.ability.battlewill.melee;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.entity.LivingEntity;

public class RoaringLionPunchArt extends Battlewill {
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 1000.0, 0.0)) return;
        strike(instance, entity, mode, 3.0, 12.0F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(5, mode);
    }
}

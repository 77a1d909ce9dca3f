// Stand-in for Tensura (stubs/): a charged art; on release it pays aura by charge time and strikes.
package io.github.manasmods.tensura.ability.battlewill.melee;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.entity.LivingEntity;

public class EightPetalsFlashArt extends Battlewill {
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return heldTicks < 100;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (heldTicks < 10 || instance.onCoolDown(mode)) return;
        double auraCost = 400.0 + heldTicks * 4.0;
        if (EnergyHelper.isOutOfEnergy(entity, auraCost, 0.0)) return;
        strike(instance, entity, mode, 4.0, 8.0F + heldTicks / 5.0F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(3, mode);
    }
}

// Stand-in for Tensura (stubs/): a charged thrust; on release it pays aura by charge time and strikes further.
package io.github.manasmods.tensura.ability.battlewill.melee;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.entity.LivingEntity;

public class FivePetalsThrustArt extends Battlewill {
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return heldTicks < 60;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (heldTicks < 10 || instance.onCoolDown(mode)) return;
        double auraCost = 250.0 + heldTicks * 3.0;
        if (EnergyHelper.isOutOfEnergy(entity, auraCost, 0.0)) return;
        strike(instance, entity, mode, 6.0, 6.0F + heldTicks / 6.0F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(2, mode);
    }
}

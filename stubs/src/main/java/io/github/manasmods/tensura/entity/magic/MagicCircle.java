// Stand-in for Tensura (stubs/): a magic circle shown while a spell charges; may follow its caster.
package io.github.manasmods.tensura.entity.magic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.SkillEntity;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MagicCircle extends SkillEntity {
    private MagicCircleVariant variant = MagicCircleVariant.DEFAULT;
    private float size = 1.0F;
    private boolean spinning;
    private boolean followPosition = true;
    private float followViewDistance;
    private float lookDistance;
    private Vec3 targetedPos = Vec3.ZERO;
    private Vec3 castOffset = Vec3.ZERO;
    private double apCost;
    private double mpCost;
    private float chargedEnergy;

    public MagicCircle(EntityType<? extends MagicCircle> type, Level level) {
        super(type, level);
    }

    public MagicCircle(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.MAGIC_CIRCLE, level);
        setOwner(owner);
        setPos(owner.position());
    }

    public void setVariant(MagicCircleVariant variant) { this.variant = variant; }

    public void setSize(float size) { this.size = size; }

    public void setSpinning(boolean spinning) { this.spinning = spinning; }

    public void setFollowPosition(boolean followPosition) { this.followPosition = followPosition; }

    public void setFollowViewDistance(float distance) { this.followViewDistance = distance; }

    public void setLookDistance(float distance) { this.lookDistance = distance; }

    public void setTargetedPos(Vec3 pos) { this.targetedPos = pos; }

    public void setCastOffset(Vec3 offset) { this.castOffset = offset; }

    public void setSkill(ManasSkillInstance instance) { this.skillInstance = instance; }

    public void setApCost(double cost) { this.apCost = cost; }

    public void setMpCost(double cost) { this.mpCost = cost; }

    public void setChargedEnergy(float energy) { this.chargedEnergy = energy; }

    @Override
    public void tick() {
        if (followPosition && owner != null && owner.isAlive()) setPos(owner.position().add(castOffset));
        super.tick();
    }
}

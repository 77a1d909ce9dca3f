/*
 * Implements a held extra skill that, while the key is held on the server, projects a darkness
 * field around the user that pins, sinks and damages nearby living entities. onHeld drives each
 * tick: it checks hold time and energy, grants mastery, then calls applyDarknessField. That method
 * keeps one field state per caster in a static map keyed by the caster's UUID, and one pull state
 * per caught target inside it. Each target is anchored where it was first caught, held still for a
 * short delay, lowered until buried, and its periodic damage is stored until burial and then
 * released in one hit. Toggling the skill separately boosts darkness and forces darkness
 * manipulation off, while releasing, timing out or toggling off clears the field state and
 * discards spawned shadow hands.
 */
package org.dorlanor.stextras.ability.skill.extra;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.field.ShadowBindHands;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.dorlanor.stextras.config.ability.skill.STExtrasExtraSkillConfig;
import org.jetbrains.annotations.Nullable;

public class DarknessDominationSkill extends Skill {
    /**
     * Fetched once when the class loads; its fields are read again on every call below.
     */
    public static final STExtrasExtraSkillConfig.DarknessDomination CONFIG = ConfigRegistry.getConfig(STExtrasExtraSkillConfig.class).DarknessDomination;
    /**
     * Darkness manipulation may not be registered, so every lookup of this id must handle null.
     */
    private static final ResourceLocation DARKNESS_MANIPULATION = ResourceLocation.fromNamespaceAndPath("stextras", "darkness_manipulation");
    /**
     * Static, so it is shared by every caster of this skill; an entry exists only while a field is
     * active and is removed by clearFieldState.
     */
    private static final Map<UUID, DarknessFieldState> FIELD_STATES = new ConcurrentHashMap<>();
    /**
     * Blocks lowered per tick once sinking starts; a bury depth of 2.15 takes 43 ticks.
     */
    private static final double PULL_SPEED = 0.05;
    /**
     * Number of ticks a newly caught target is held at its start height before sinking begins.
     */
    private static final int PULL_START_DELAY_TICKS = 15;

    public DarknessDominationSkill() {
        super(SkillType.EXTRA);
    }

    @Nullable
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("stextras", "textures/skill/extra/darkness_domination.png");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return CONFIG.acquiring_magicule_cost;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return CONFIG.learn_point_requirement;
    }

    public int getMaxMastery() {
        return CONFIG.max_mastery;
    }

    /**
     * Both checks must pass: the prerequisite skill must be mastered and EP must reach
     * ep_acquirement.
     */
    public boolean checkAcquiringRequirement(Player player, double ep) {
        ManasSkill prerequisite = getDarknessManipulationPrerequisite();
        if (!SkillUtils.isSkillMastered(player, prerequisite)) {
            return false;
        }
        return ep >= CONFIG.ep_acquirement;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return CONFIG.magicule_cost_per_second;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return instance.getMastery() >= 0.0;
    }

    /**
     * Forcing darkness manipulation off keeps both skills from staying toggled together; the
     * resist degradation is added only once this skill is mastered.
     */
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        disableDarknessManipulation(entity);
        AttributeHelper.multiplyElementalBoost(entity, TensuraAttributes.DARKNESS_BOOST, CONFIG.domination_boost);
        if (instance.isMastered(entity)) {
            AttributeHelper.applyDominationDegradation(entity, TensuraAttributes.DARKNESS_RESIST_DEGRADATION, CONFIG.resist_degradation_ep);
        }

    }

    /**
     * Also clears any active field, so its shadow hands are discarded along with the boosts.
     */
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        AttributeHelper.removeElementalMultiplier(entity, TensuraAttributes.DARKNESS_BOOST, CONFIG.domination_boost);
        AttributeHelper.removeDominationDegradation(entity, TensuraAttributes.DARKNESS_RESIST_DEGRADATION);
        clearFieldState(entity);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled();
    }

    /**
     * Runs each tick while toggled, so darkness manipulation is turned off again if it gets
     * re-toggled.
     */
    public void onTick(ManasSkillInstance instance, LivingEntity living) {
        disableDarknessManipulation(living);
    }

    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        // Converts seconds to ticks at 20 per second with a one second floor, so a max_hold_time
        // of 0 gives 20 ticks.
        return Math.max(1, CONFIG.max_hold_time) * 20;
    }

    /**
     * Returning true keeps the hold going and false ends it; the client returns true at once, so
     * the field logic runs only on the server.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity.level().isClientSide()) {
            return true;
        } else if (heldTicks >= this.getMaxHeldTime(instance, entity)) {
            this.deactivate(instance, entity, mode, true);
            return false;
        } else if (heldTicks % 20 == 0 && EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            this.deactivate(instance, entity, mode, false);
            return false;
        } else {
            // heldTicks > 0 keeps the first tick from granting a mastery point.
            if (heldTicks > 0 && heldTicks % BASE_CONFIG.Mastery.masteryHoldTick == 0) {
                instance.addMasteryPoint(entity);
            }

            // The swing and cast sound play only on the first held tick.
            if (heldTicks == 0) {
                entity.swing(InteractionHand.MAIN_HAND, true);
                playDarknessCast(entity, 1.0F, 0.9F);
            }

            this.applyDarknessField(instance, entity, heldTicks, mode);
            return true;
        }
    }

    /**
     * Any hold past tick 0 forces a cooldown; otherwise deactivate applies one only if a field
     * state was still stored.
     */
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        this.deactivate(instance, entity, mode, heldTicks > 0);
    }

    // Falls back to the base mod's darkness transform skill when darkness manipulation is not registered.
    private static ManasSkill getDarknessManipulationPrerequisite() {
        ManasSkill darknessManipulation = getRegisteredDarknessManipulation();
        if (darknessManipulation != null) {
            return darknessManipulation;
        }
        
        return ExtraSkills.MAGIC_DARKNESS_TRANSFORM.get();
    }

    @Nullable
    private static ManasSkill getRegisteredDarknessManipulation() {
        return SkillAPI.getSkillRegistry().get(DARKNESS_MANIPULATION);
    }

    /**
     * Turns the other skill off through its own onToggleOff before clearing the flag; does nothing
     * if that skill is unregistered or the entity lacks it.
     */
    private static void disableDarknessManipulation(LivingEntity entity) {
        ManasSkill darknessManipulation = getRegisteredDarknessManipulation();
        if (darknessManipulation == null) {
            return;
        } else {
            ManasSkillInstance manipulationInstance = SkillUtils.getSkillOrNull(entity, darknessManipulation);
            if (manipulationInstance != null && manipulationInstance.isToggled()) {
                manipulationInstance.onToggleOff(entity);
                manipulationInstance.setToggled(false);
            }

        }
    }

    /**
     * Called every held server tick. The radius has a floor of 0.5, so a field_radius of 0.2 acts
     * as 0.5.
     */
    private void applyDarknessField(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        Level level = entity.level();
        DarknessFieldState state = FIELD_STATES.computeIfAbsent(entity.getUUID(), (ignored) -> {
            return new DarknessFieldState();
        });
        // Collects the targets found this tick so that targets missing from it can be pruned
        // afterwards.
        Set<UUID> affectedThisTick = new HashSet<>();
        double radius = Math.max(0.5, CONFIG.field_radius);
        double radiusSqr = radius * radius;
        // Particles are spawned every 5 ticks rather than on every tick.
        if (heldTicks % 5 == 0) {
            spawnFieldParticles(level, entity, radius);
        }

        // The box inflated by the radius is only a coarse search; isValidTarget then keeps
        // entities within the true distance of the caster.
        for(LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, (entity.getBoundingBox()).inflate(radius), (candidate) -> {
            return this.isValidTarget(entity, candidate, radiusSqr);
        })) {
            UUID targetId = target.getUUID();
            affectedThisTick.add(targetId);
            // The same keys are added to insideTicks and pullTargets each tick, and the key set of
            // insideTicks drives the pruning below.
            state.insideTicks.merge(targetId, 1, Integer::sum);
            // On first sighting the target is anchored and hands are spawned once; a target that
            // leaves and comes back gets a fresh anchor and new hands.
            PullTargetState pullState = state.pullTargets.computeIfAbsent(targetId, (ignored) -> {
                ShadowBindHands hands = spawnShadowHands(instance, entity, target, mode);
                return new PullTargetState(target, hands);
            });
            // Pulling runs every tick, while damage is queued only on every 20th tick.
            handleUndergroundPull(pullState, target);
            if (heldTicks % 20 == 0) {
                queueOrDealDarknessDamage(instance, entity, target, mode, pullState);
            }

            // Checked every tick, so stored damage lands on the same tick burial completes.
            releaseStoredPullDamageIfReady(instance, entity, target, mode, pullState);
        }

        // Forget targets that left the field this tick.
        state.insideTicks.keySet().removeIf((targetId) -> {
            boolean remove = !affectedThisTick.contains(targetId);
            if (remove) {
                removePullTarget(state, targetId);
            }

            return remove;
        });
    }

    // Holds the target in place for a short delay, then sinks it until it is buried.
    private void handleUndergroundPull(PullTargetState pullState, LivingEntity target) {
        // A dead or resistant target has its stored damage cleared and its hands discarded; its
        // state stays until the target is pruned from the field.
        if (!target.isAlive()) {
            pullState.cancel();
        } else if (hasDarknessResistance(target)) {
            pullState.cancel();
        } else {
            ++pullState.detectedTicks;
            applyHardMovementLock(target);
            if (pullState.buried) {
                pinBuriedTarget(target, pullState);
            } else {
                // detectedTicks counts from 1, so the target is held at its start height on its
                // first 14 ticks and sinks from the 15th.
                if (pullState.detectedTicks < PULL_START_DELAY_TICKS) {
                    target.teleportTo(pullState.anchorX, pullState.startY, pullState.anchorZ);
                    target.setDeltaMovement(Vec3.ZERO);
                    target.setOnGround(false);
                    target.fallDistance = 0.0F;
                } else {
                    // A 1.8 tall target gets 1.8 + 0.35 = 2.15, so its feet end 2.15 blocks below
                    // where it was caught.
                    double buryDepth = getBuryDepth(target);
                    double minY = pullState.startY - buryDepth;
                    // Steps down from the current height but never below minY, and x and z are
                    // forced back to the anchor.
                    double nextY = Math.max(minY, target.getY() - PULL_SPEED);
                    target.teleportTo(pullState.anchorX, nextY, pullState.anchorZ);
                    target.setDeltaMovement(new Vec3(0.0, -PULL_SPEED, 0.0));
                    target.setOnGround(false);
                    target.fallDistance = 0.0F;
                    // The 0.01 tolerance absorbs floating point error, so the last step counts as
                    // buried.
                    if (nextY <= minY + 0.01) {
                        pullState.buried = true;
                        pullState.buriedY = minY;
                        pinBuriedTarget(target, pullState);
                    }

                }
            }
        }
    }

    // Damage is stored while the target is being pulled down and released once it is buried.
    private void queueOrDealDarknessDamage(ManasSkillInstance instance, LivingEntity source, LivingEntity target, int mode, PullTargetState pullState) {
        // A resistant target loses its stored damage, and the released flag is set so nothing
        // stored is dealt later.
        if (hasDarknessResistance(target)) {
            pullState.cancelStoredDamage();
        } else {
            float damage = getFieldDamage(instance, source);
            // Stored damage adds up until release. A 1.8 tall target caught at heldTicks 0 is
            // buried at about heldTicks 56, so the hits from ticks 0, 20 and 40 land together and
            // the hit at tick 60 is dealt directly.
            if (pullState.buried && pullState.storedPullDamageReleased) {
                dealDarknessDamage(instance, source, target, mode, damage);
            } else {
                pullState.storedPullDamage += damage;
            }
        }
    }

    private void releaseStoredPullDamageIfReady(ManasSkillInstance instance, LivingEntity source, LivingEntity target, int mode, PullTargetState pullState) {
        // Acts only once the target is buried, and at most once per pull state.
        if (pullState.buried) {
            if (pullState.storedPullDamageReleased) {
                return;
            }

            if (hasDarknessResistance(target)) {
                pullState.cancelStoredDamage();
            } else if (pullState.storedPullDamage <= 0.0F) {
                pullState.storedPullDamageReleased = true;
            } else if (!target.isAlive()) {
                pullState.cancelStoredDamage();
            } else {
                // The stored amount is zeroed and marked released before hurting, so it is dealt
                // only once.
                float damageToRelease = pullState.storedPullDamage;
                pullState.storedPullDamage = 0.0F;
                pullState.storedPullDamageReleased = true;
                dealDarknessDamage(instance, source, target, mode, damageToRelease);
            }

        }
    }

    /**
     * Refreshes a 10 tick movement interference effect every tick, clears horizontal motion and
     * keeps only downward vertical motion.
     */
    private static void applyHardMovementLock(LivingEntity target) {
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 10, 2, false, false, false));
        Vec3 current = target.getDeltaMovement();
        target.setDeltaMovement(0.0, Math.min(0.0, current.y), 0.0);
        target.fallDistance = 0.0F;
    }

    /**
     * Teleported back to the buried height every tick with a stronger effect amplifier, so a
     * buried target cannot climb out.
     */
    private static void pinBuriedTarget(LivingEntity target, PullTargetState pullState) {
        target.teleportTo(pullState.anchorX, pullState.buriedY, pullState.anchorZ);
        target.setDeltaMovement(Vec3.ZERO);
        target.setOnGround(false);
        target.fallDistance = 0.0F;
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 10, 3, false, false, false));
    }

    /**
     * Clamps the depth to the range 1.6 to 2.6; a 3 tall target gets 2.6 and a 0.5 tall target
     * gets 1.6.
     */
    private static double getBuryDepth(LivingEntity target) {
        return Math.max(1.6, Math.min(2.6, target.getBbHeight() + 0.35));
    }

    /**
     * Cancelling also discards the hands, so none outlive their target's pull state.
     */
    private static void removePullTarget(DarknessFieldState fieldState, UUID targetId) {
        PullTargetState removed = fieldState.pullTargets.remove(targetId);
        if (removed != null) {
            removed.cancel();
        }

    }

    /**
     * Rejects the caster, dead entities, spectators, allies, players with instabuild, and targets
     * with darkness resistance, then keeps only targets within the radius.
     */
    private boolean isValidTarget(LivingEntity source, LivingEntity target, double radiusSqr) {
        if (target != source && target.isAlive() && !target.isSpectator() && !target.isAlliedTo(source)) {
            if (target instanceof Player) {
                Player player = (Player)target;
                if (player.getAbilities().instabuild) {
                    return false;
                }
            }

            if (hasDarknessResistance(target)) {
                return false;
            } else {
                return target.distanceToSqr(source) <= radiusSqr;
            }
        } else {
            return false;
        }
    }

    /**
     * True if either of the two darkness resistance skills is toggled on for the target.
     */
    private static boolean hasDarknessResistance(LivingEntity target) {
        return SkillUtils.isSkillToggled(target, ResistanceSkills.DARKNESS_ATTACK_RESISTANCE.get()) || SkillUtils.isSkillToggled(target, ResistanceSkills.DARKNESS_ATTACK_NULLIFICATION.get());
    }

    /**
     * Blocks the hit only when the source counts as dark damage and the target is resistant.
     */
    private static boolean isDarknessDamageBlocked(LivingEntity target, DamageSource damageSource) {
        return TensuraDamageHelper.isDarkDamage(damageSource) && hasDarknessResistance(target);
    }

    private void dealDarknessDamage(ManasSkillInstance instance, LivingEntity source, LivingEntity target, int mode, float damage) {
        DamageSource damageSource = this.createSource(instance, source, TensuraDamageTypes.DARKNESS_ELEMENTAL, mode);
        if (isDarknessDamageBlocked(target, damageSource)) {
            return;
        }

        // Resetting invulnerableTime lets each hit land even if the target was hurt very recently.
        target.invulnerableTime = 0;
        target.hurt(damageSource, damage);
    }

    /**
     * Damage per 20 tick hit, with a separate value once the skill is mastered.
     */
    private float getFieldDamage(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? CONFIG.mastered_damage_per_second : CONFIG.damage_per_second;
    }

    @Nullable
    private ShadowBindHands spawnShadowHands(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, int mode) {
        if (hasDarknessResistance(target)) {
            return null;
        } else {
            ShadowBindHands hands = new ShadowBindHands(entity.level(), entity);
            hands.setTarget(target);
            hands.setPos(target.position());
            hands.setSkill(entity, instance, this, mode);
            // The hands deal no damage of their own, since field damage goes through
            // dealDarknessDamage.
            hands.setDamage(0.0F);
            hands.setLife(Math.max(1, CONFIG.shadow_bind_duration));
            // Scaled to the target's size with floors; a 0.6 wide, 1.8 tall target gives size 1.0
            // and visual size 1.0.
            hands.setSize(Math.max(0.6F, target.getBbWidth() / 0.6F));
            hands.setVisualSize(Math.max(1.0F, target.getBbHeight() / 1.8F));
            hands.setMobEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 25, 1, false, false, false));
            entity.level().addFreshEntity(hands);
            hands.triggerAnim("controller", "start");
            return hands;
        }
    }

    private static void spawnFieldParticles(Level level, LivingEntity entity, double radius) {
        ParticleOptions particle = TensuraParticleTypes.DARK_RED_LIGHTNING_SPARK.get();
        // Spawns radius * 8 particles with a minimum of 12, so a radius of 3 gives 24.
        TensuraParticleHelper.spawnServerParticles(level, particle, entity.getX(), entity.getY() + 0.1, entity.getZ(), Math.max(12, (int)(radius * 8.0)), radius, 0.2, radius, 0.02, true);
    }

    private static void playDarknessCast(LivingEntity entity, float volume, float pitch) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_DARK.get(), SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Applies the mastered or normal cooldown when forced or when a field state was stored.
     */
    private void deactivate(ManasSkillInstance instance, LivingEntity entity, int mode, boolean forceCooldown) {
        boolean hadField = clearFieldState(entity);
        if (forceCooldown || hadField) {
            instance.setCoolDown(instance.isMastered(entity) ? CONFIG.cooldown_mastered : CONFIG.cooldown, mode);
        }

    }

    /**
     * Returns whether a field state existed; every pull is cancelled so its hands are discarded
     * before the maps are cleared.
     */
    private static boolean clearFieldState(LivingEntity entity) {
        DarknessFieldState state = FIELD_STATES.remove(entity.getUUID());
        if (state == null) {
            return false;
        } else {
            for(PullTargetState pullState : state.pullTargets.values()) {
                pullState.cancel();
            }

            state.insideTicks.clear();
            state.pullTargets.clear();
            return true;
        }
    }

    /**
     * State for one caster's field: counts of ticks each target has been inside, and pull states,
     * both keyed by target UUID.
     */
    private static class DarknessFieldState {
        private final Map<UUID, Integer> insideTicks;
        private final Map<UUID, PullTargetState> pullTargets;

        private DarknessFieldState() {
            this.insideTicks = new HashMap<>();
            this.pullTargets = new HashMap<>();
        }
    }

    /**
     * State for one caught target; the anchor and start height are fixed at the moment it is first
     * caught.
     */
    private static class PullTargetState {
        private final double anchorX;
        private final double anchorZ;
        private final double startY;
        @Nullable
        private final ShadowBindHands hands;
        private int detectedTicks;
        private boolean buried;
        private double buriedY;
        private float storedPullDamage;
        private boolean storedPullDamageReleased;

        private PullTargetState(LivingEntity target, @Nullable ShadowBindHands hands) {
            this.anchorX = target.getX();
            this.anchorZ = target.getZ();
            this.startY = target.getY();
            this.buriedY = target.getY();
            this.hands = hands;
            this.detectedTicks = 0;
            this.storedPullDamage = 0.0F;
            this.storedPullDamageReleased = false;
        }

        /**
         * Can be called more than once, since the hands are discarded only when not yet removed.
         */
        private void cancel() {
            this.cancelStoredDamage();
            if (this.hands != null && !this.hands.isRemoved()) {
                this.hands.discard();
            }

        }

        /**
         * Setting the released flag means releaseStoredPullDamageIfReady releases nothing after
         * this.
         */
        private void cancelStoredDamage() {
            this.storedPullDamage = 0.0F;
            this.storedPullDamageReleased = true;
        }
    }
}

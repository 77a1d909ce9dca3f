/*
 * Runs a held light field around a caster: it picks random non-allied targets within a radius,
 * charges a light magic circle above each one, then fires a homing light arrow, and when a tick
 * countdown ends it deals light-elemental damage and chains to another target not yet hit. State
 * for each caster lives in a concurrent map keyed by UUID. tick must be called once per game tick
 * and creates the state if it is missing. stop discards every tracked entity and reports whether a
 * field existed.
 */
package org.dorlanor.stextras.ability.skill.extra.helper;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class LightRainFieldHelper {
    /**
     * Holds one field state per caster UUID. A ConcurrentHashMap lets entries be added and removed
     * while other callers read them. Whether an entry is present is what isActive reports.
     */
    private static final Map<UUID, LightFieldState> FIELD_STATES = new ConcurrentHashMap<>();
    /**
     * Glow is reapplied every 5 held ticks but lasts 10, so a highlighted target keeps glowing
     * without gaps while the field keeps refreshing it.
     */
    private static final int HIGHLIGHT_REFRESH_INTERVAL = 5;
    private static final int HIGHLIGHT_DURATION = 10;
    /**
     * Blocks per tick. It sets the arrow's speed and is also used to derive how many ticks pass
     * before the hit is applied.
     */
    private static final double ARROW_SPEED = 2.0;
    /**
     * Charge time for a volley started from tick. Replacement volleys charge for attackInterval
     * ticks instead.
     */
    private static final int ARROW_CAST_CIRCLE_CHARGE_TICKS = 5;
    /**
     * Arrows start 2.5 to 4.5 blocks horizontally from the target's eye and 6 to 9 blocks above
     * it; see getRainSpawnPos.
     */
    private static final double ARROW_SPAWN_HORIZONTAL_MIN = 2.5;
    private static final double ARROW_SPAWN_HORIZONTAL_RANDOM = 2.0;
    private static final double ARROW_SPAWN_Y_OFFSET_MIN = 6.0;
    private static final double ARROW_SPAWN_Y_OFFSET_RANDOM = 3.0;
    private static final float SKY_CIRCLE_SIZE = 12.0F;
    /**
     * The sky circle and its particles sit this many blocks above the caster's position.
     */
    private static final double SKY_CIRCLE_Y_OFFSET = 13.0;
    /**
     * Sky particles are emitted when heldTicks is a multiple of this value, using the count and
     * spread below.
     */
    private static final int SKY_PARTICLE_INTERVAL = 10;
    private static final int SKY_PARTICLE_COUNT = 16;
    private static final double SKY_PARTICLE_SPREAD = 3.0;

    private LightRainFieldHelper() {
    }

    /**
     * Replaces any state stored for this caster with an empty one, so the next tick starts with no
     * chains, no charging shots and no sky circle recorded.
     */
    public static void start(LivingEntity source) {
        FIELD_STATES.remove(source.getUUID());
        FIELD_STATES.put(source.getUUID(), new LightFieldState());
    }

    /**
     * Returns false when the caster has no field. Otherwise the state is first taken out of the
     * map, so a later tick starts fresh. The sky circle, visual arrows and cast circles it still
     * references are then discarded before its lists are emptied.
     */
    public static boolean stop(LivingEntity source) {
        LightFieldState state = FIELD_STATES.remove(source.getUUID());
        if (state == null) {
            return false;
        }

        Level level = source.level();
        discardSkyCircle(level, state);
        discardActiveVisualArrows(level, state);
        discardPendingCastCircles(level, state);
        discardActiveCastCircles(level, state);
        state.chains.clear();
        state.pendingShots.clear();
        state.activeCastCircleIds.clear();
        state.lastFirstTarget = null;
        state.skyCircleId = 0;
        return true;
    }

    public static boolean isActive(LivingEntity source) {
        return FIELD_STATES.containsKey(source.getUUID());
    }

    /**
     * Runs once per game tick while the field is held, and heldTicks drives the volley, highlight
     * and particle timing by modulo. Order matters: charging shots become chains before chains
     * advance, so a chain created in this call is already counted down once in the same call.
     */
    public static void tick(TensuraSkill skill, ManasSkillInstance instance, LivingEntity source, int heldTicks, int mode, Settings settings) {
        // computeIfAbsent means ticking without calling start still creates a state.
        LightFieldState state = FIELD_STATES.computeIfAbsent(source.getUUID(), ignored -> new LightFieldState());
        pruneFinishedCastCircles(source.level(), state);
        processPendingShots(skill, instance, source, mode, settings, state);
        processActiveChains(skill, instance, source, mode, settings, state);

        if (settings.skyCircle()) {
            ensureSkyCircle(skill, instance, source, mode, settings, state, heldTicks);
        }

        // With a refresh every 5 ticks and a duration of 10, targets glow continuously. For
        // example, heldTicks 0, 5 and 10 each reapply a 10-tick glow.
        if (settings.highlightAllTargets() && heldTicks % HIGHLIGHT_REFRESH_INTERVAL == 0) {
            highlightTargetsInField(source, settings);
        }

        // A new volley only starts once no shots are still charging in their cast circles
        int interval = Math.max(1, settings.attackInterval());
        // Example: with attackInterval 20, the check runs at heldTicks 0, 20 and 40. Each fired
        // shot queues a replacement, so this mostly starts the first volley or restarts firing
        // after a volley found no targets.
        if (state.pendingShots.isEmpty() && heldTicks % interval == 0) {
            prepareChainingVolley(skill, instance, source, mode, settings, state, Math.max(1, settings.arrowsPerInterval()), ARROW_CAST_CIRCLE_CHARGE_TICKS);
        }
    }

    /**
     * A target with either light resistance or light nullification toggled is left out of
     * targeting, impacts, damage and highlighting.
     */
    public static boolean hasLightResistance(LivingEntity target) {
        return SkillUtils.isSkillToggled(target, ResistanceSkills.LIGHT_ATTACK_RESISTANCE.get())
                || SkillUtils.isSkillToggled(target, ResistanceSkills.LIGHT_ATTACK_NULLIFICATION.get());
    }

    /**
     * Does nothing if the id is unregistered, the entity lacks the skill, or the skill is already
     * off. Otherwise the toggle-off callback runs before the toggled flag is cleared.
     */
    public static void disableToggledSkill(LivingEntity entity, ResourceLocation skillId) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(skillId);
        if (skill == null) {
            return;
        }

        ManasSkillInstance instance = SkillUtils.getSkillOrNull(entity, skill);
        if (instance != null && instance.isToggled()) {
            instance.onToggleOff(entity);
            instance.setToggled(false);
        }
    }

    /**
     * All arrows share one usedFirstTargets set, so arrows in the same volley spread over
     * different first targets where enough exist. An arrow that finds no target queues nothing.
     */
    private static void prepareChainingVolley(TensuraSkill skill, ManasSkillInstance instance, LivingEntity source,
                                              int mode, Settings settings, LightFieldState state, int arrowCount,
                                              int ticksUntilFire) {
        Set<UUID> usedFirstTargets = new HashSet<>();
        int arrows = Math.max(1, arrowCount);
        for (int i = 0; i < arrows; i++) {
            prepareChainingArrow(skill, instance, source, mode, settings, state, usedFirstTargets, ticksUntilFire);
        }
    }

    private static void prepareChainingArrow(TensuraSkill skill, ManasSkillInstance instance, LivingEntity source,
                                             int mode, Settings settings, LightFieldState state,
                                             Set<UUID> usedFirstTargets, int ticksUntilFire) {
        // With no valid target, no shot is queued for this arrow.
        LivingEntity firstTarget = findFirstChainTarget(source, settings, state, usedFirstTargets);
        if (firstTarget == null) {
            return;
        }

        UUID firstTargetId = firstTarget.getUUID();
        usedFirstTargets.add(firstTargetId);
        // Remembered across volleys, so the next pick avoids taking the same first target twice in
        // a row.
        state.lastFirstTarget = firstTargetId;

        Vec3 spawnPos = getRainSpawnPos(source, firstTarget, settings);
        highlightTarget(firstTarget, settings);
        // First shots start with no hit history and zero hits, and always charge in a cast circle.
        prepareShot(skill, instance, source, mode, settings, state, firstTarget, spawnPos, List.of(), 0, true, ticksUntilFire);
    }

    /**
     * Sends a shot either into pendingShots, to charge under a cast circle for ticksUntilFire
     * ticks, or straight into chains as a flying arrow.
     */
    private static void prepareShot(TensuraSkill skill, ManasSkillInstance instance, LivingEntity source, int mode,
                                    Settings settings, LightFieldState state, LivingEntity target, Vec3 spawnPos,
                                    List<UUID> hitTargets, int hitCount, boolean useCastCircle, int ticksUntilFire) {
        if (useCastCircle && ticksUntilFire > 0) {
            int shotDelay = Math.max(1, ticksUntilFire);
            int circleId = spawnArrowCastCircle(skill, instance, source, spawnPos, target, mode, settings, shotDelay);
            // The circle id is recorded only when nonzero, since 0 marks "no entity" throughout
            // this class.
            if (circleId != 0) {
                state.activeCastCircleIds.add(circleId);
            }
            // hitTargets is copied, so the pending shot does not share the caller's list.
            state.pendingShots.add(new PendingLightShot(target, spawnPos, new ArrayList<>(hitTargets), hitCount, shotDelay, circleId));
            return;
        }

        VisualArrow visualArrow = spawnVisualLightArrow(skill, instance, source, spawnPos, target, mode, settings);
        state.chains.add(new LightChain(target, visualArrow.impactDelay(), visualArrow.entityId(), hitCount, hitTargets));
        playShootSound(source, settings);
    }

    /**
     * Counts each charging shot down once per tick. A shot that reaches zero fires only if its
     * target is still a valid impact. A shot dropped here still counts toward replacements, so
     * each expired shot is answered by one new arrow attempt.
     */
    private static void processPendingShots(TensuraSkill skill, ManasSkillInstance instance, LivingEntity source,
                                            int mode, Settings settings, LightFieldState state) {
        if (state.pendingShots.isEmpty()) {
            return;
        }

        Iterator<PendingLightShot> iterator = state.pendingShots.iterator();
        int replacementShotsToPrepare = 0;
        while (iterator.hasNext()) {
            PendingLightShot shot = iterator.next();
            shot.ticksUntilFire--;

            if (shot.ticksUntilFire > 0) {
                continue;
            }

            replacementShotsToPrepare++;

            if (!isValidChainImpact(source, shot.target, settings)) {
                iterator.remove();
                continue;
            }

            // The charging circle is not discarded here. It ends by its own life, which outlasts
            // the charge time by at least 4 ticks.
            VisualArrow visualArrow = spawnVisualLightArrow(skill, instance, source, shot.spawnPos, shot.target, mode, settings);
            playShootSound(source, settings);
            state.chains.add(new LightChain(shot.target, visualArrow.impactDelay(), visualArrow.entityId(), shot.hitCount, shot.hitTargets));
            highlightTarget(shot.target, settings);
            iterator.remove();
        }

        // Every shot that left its cast circle is replaced by a freshly charging one
        if (replacementShotsToPrepare > 0 && source.isAlive()) {
            // Replacements charge for attackInterval ticks (for example 20), not the 5 ticks of a
            // tick-started volley, and this sets the steady firing rhythm.
            prepareChainingVolley(skill, instance, source, mode, settings, state, replacementShotsToPrepare, Math.max(1, settings.attackInterval()));
        }
    }

    /**
     * Each chain's countdown stands in for the arrow's flight. When it ends, the arrow is
     * discarded and the hit is applied, and then the chain either ends or retargets from the
     * struck entity.
     */
    private static void processActiveChains(TensuraSkill skill, ManasSkillInstance instance, LivingEntity source,
                                            int mode, Settings settings, LightFieldState state) {
        if (state.chains.isEmpty()) {
            return;
        }

        Iterator<LightChain> iterator = state.chains.iterator();
        while (iterator.hasNext()) {
            LightChain chain = iterator.next();
            chain.ticksUntilImpact--;
            if (chain.ticksUntilImpact > 0) {
                continue;
            }

            LivingEntity currentTarget = chain.target;
            // The visual arrow is removed whether or not the hit lands, so no arrow outlives its
            // countdown.
            discardVisualArrow(source.level(), chain.visualArrowId);
            chain.visualArrowId = 0;
            if (!isValidChainImpact(source, currentTarget, settings)) {
                iterator.remove();
                continue;
            }

            // The UUID is recorded before the next target is chosen, which keeps this entity out
            // of that choice.
            chain.hitTargets.add(currentTarget.getUUID());
            chain.hitCount++;
            highlightTarget(currentTarget, settings);
            dealLightDamage(skill, instance, source, currentTarget, mode, settings);

            // Example with maxChainHits 3: hits on A, B and C raise hitCount to 1, 2 and 3, and
            // the chain ends after C. Values below 1 act as 1.
            if (chain.hitCount >= Math.max(1, settings.maxChainHits())) {
                iterator.remove();
                continue;
            }

            // Only entities this chain has not hit qualify, so a chain never strikes one entity
            // twice and ends once the field holds no fresh target.
            LivingEntity nextTarget = findNextChainTarget(source, settings, chain.hitTargets);
            if (nextTarget == null) {
                iterator.remove();
                continue;
            }

            // The follow-up arrow starts 0.15 blocks above the struck entity's eyes, so it visibly
            // jumps from one target to the next.
            Vec3 nextSpawnPos = currentTarget.getEyePosition().add(0.0, 0.15, 0.0);
            VisualArrow visualArrow = spawnVisualLightArrow(skill, instance, source, nextSpawnPos, nextTarget, mode, settings);
            chain.target = nextTarget;
            chain.ticksUntilImpact = visualArrow.impactDelay();
            chain.visualArrowId = visualArrow.entityId();
            highlightTarget(nextTarget, settings);
        }
    }

    /**
     * Picks a random valid target. It prefers ones not yet chosen by this volley and, when more
     * than one remains, one other than the previous first target. Example: with targets A and B
     * and three arrows, arrow one takes A and arrow two is filtered to B. For arrow three the
     * used-set filter is skipped, and excluding B leaves A.
     */
    @Nullable
    private static LivingEntity findFirstChainTarget(LivingEntity source, Settings settings, LightFieldState state, Set<UUID> usedFirstTargets) {
        List<LivingEntity> targets = getValidTargets(source, settings);
        if (targets.isEmpty()) {
            return null;
        }

        // The filter applies only while candidates outnumber used first targets, so a volley with
        // more arrows than targets reuses targets instead of dropping arrows.
        if (!usedFirstTargets.isEmpty() && targets.size() > usedFirstTargets.size()) {
            targets = targets.stream()
                    .filter(target -> !usedFirstTargets.contains(target.getUUID()))
                    .toList();
        }

        UUID lastTarget = state.lastFirstTarget;
        if (lastTarget != null && targets.size() > 1) {
            List<LivingEntity> withoutLastTarget = targets.stream()
                    .filter(target -> !target.getUUID().equals(lastTarget))
                    .toList();
            // The exclusion is skipped if it would leave no candidates.
            if (!withoutLastTarget.isEmpty()) {
                targets = withoutLastTarget;
            }
        }

        if (targets.isEmpty()) {
            return null;
        }

        return targets.get(source.getRandom().nextInt(targets.size()));
    }

    @Nullable
    private static LivingEntity findNextChainTarget(LivingEntity source, Settings settings, List<UUID> hitTargets) {
        List<LivingEntity> targets = getValidTargets(source, settings).stream()
                .filter(target -> !hitTargets.contains(target.getUUID()))
                .toList();
        if (targets.isEmpty()) {
            return null;
        }

        return targets.get(source.getRandom().nextInt(targets.size()));
    }

    /**
     * Queries the caster's bounding box inflated by the radius, then isValidTarget trims the box
     * corners with a squared-distance check. The radius is at least 0.5, so fieldRadius 0 gives
     * radiusSqr 0.25.
     */
    private static List<LivingEntity> getValidTargets(LivingEntity source, Settings settings) {
        Level level = source.level();
        double radius = Math.max(0.5, settings.fieldRadius());
        double radiusSqr = radius * radius;
        return level.getEntitiesOfClass(LivingEntity.class, source.getBoundingBox().inflate(radius),
                target -> isValidTarget(source, target, radiusSqr));
    }

    private static boolean isValidTarget(LivingEntity source, LivingEntity target, double radiusSqr) {
        // Excludes the caster, dead or spectating entities, and anyone allied to the caster.
        if (target == source || !target.isAlive() || target.isSpectator() || target.isAlliedTo(source)) {
            return false;
        }

        // Players with instant building (creative mode) are never targeted.
        if (target instanceof Player player && player.getAbilities().instabuild) {
            return false;
        }

        if (hasLightResistance(target)) {
            return false;
        }

        return target.distanceToSqr(source) <= radiusSqr;
    }

    /**
     * Repeats isValidTarget's checks on a target that may have moved, died or gained resistance
     * since it was picked. It also returns false for a null target.
     */
    private static boolean isValidChainImpact(LivingEntity source, @Nullable LivingEntity target, Settings settings) {
        if (target == null) {
            return false;
        }

        if (target == source || !target.isAlive() || target.isSpectator() || target.isAlliedTo(source)) {
            return false;
        }

        if (target instanceof Player player && player.getAbilities().instabuild) {
            return false;
        }

        if (hasLightResistance(target)) {
            return false;
        }

        double radius = Math.max(0.5, settings.fieldRadius());
        return target.distanceToSqr(source) <= radius * radius;
    }

    private static void highlightTargetsInField(LivingEntity source, Settings settings) {
        for (LivingEntity target : getValidTargets(source, settings)) {
            highlightTarget(target, settings);
        }
    }

    /**
     * Applies a 10-tick glow with no ambient flag, no particles and no icon. Resistant targets are
     * skipped.
     */
    private static void highlightTarget(LivingEntity target, Settings settings) {
        if (hasLightResistance(target)) {
            return;
        }
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, HIGHLIGHT_DURATION, 0, false, false, false));
    }

    /**
     * Picks a random compass angle and a horizontal distance of 2.5 to 4.5 blocks around the
     * target's eye, raised 6 to 9 blocks. Example: angle 0 with both random draws at 0 gives the
     * eye position plus (2.5, 6, 0).
     */
    private static Vec3 getRainSpawnPos(LivingEntity source, LivingEntity target, Settings settings) {
        RandomSource random = source.getRandom();
        Vec3 targetPos = target.getEyePosition();
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = ARROW_SPAWN_HORIZONTAL_MIN + random.nextDouble() * ARROW_SPAWN_HORIZONTAL_RANDOM;
        return targetPos.add(Math.cos(angle) * distance, ARROW_SPAWN_Y_OFFSET_MIN + random.nextDouble() * ARROW_SPAWN_Y_OFFSET_RANDOM, Math.sin(angle) * distance);
    }

    /**
     * Spawns a homing light arrow and returns its id with the number of ticks the hit should take.
     * Example: a target 9 blocks away gives ceil(9 / 2) = 5 ticks and an arrow life of 7, so the
     * arrow outlasts the countdown that discards it.
     */
    private static VisualArrow spawnVisualLightArrow(TensuraSkill skill, ManasSkillInstance instance, LivingEntity source, Vec3 spawnPos, LivingEntity target, int mode, Settings settings) {
        Level level = source.level();
        Vec3 targetPos = target.getEyePosition();
        Vec3 direction = targetPos.subtract(spawnPos).normalize();
        // If the spawn point and the eye coincide, normalizing yields a near-zero vector, so the
        // arrow aims straight down.
        if (direction.lengthSqr() <= 1.0E-7) {
            direction = new Vec3(0.0, -1.0, 0.0);
        }

        double distance = spawnPos.distanceTo(targetPos);
        int impactDelay = Math.max(2, (int) Math.ceil(distance / ARROW_SPEED));

        LightArrowProjectile arrow = new LightArrowProjectile(level, source);
        arrow.setSpeed((float) ARROW_SPEED);
        arrow.setPos(spawnPos);
        arrow.shootFromRot(direction);
        arrow.setLife(Math.max(2, impactDelay + 2));
        // The arrow is given zero damage. Hits are applied by processActiveChains through
        // dealLightDamage.
        arrow.setDamage(0.0F);
        arrow.setPiercingBlock(true);
        arrow.setPiercingEntity(true);
        arrow.setIgnoreInvulnerabilityOnHit(false);
        arrow.setSkill(source, instance, skill, mode, 0.0F);
        arrow.setHomingTarget(target);
        level.addFreshEntity(arrow);
        return new VisualArrow(arrow.getId(), impactDelay);
    }

    /**
     * Spawns a light circle at the shot's spawn point, facing the target, and returns its entity
     * id. Its life is at least 8 ticks and 4 longer than the charge: 5 ticks of charge gives 9,
     * and 20 gives 24.
     */
    private static int spawnArrowCastCircle(TensuraSkill skill, ManasSkillInstance instance, LivingEntity source,
                                            Vec3 spawnPos, LivingEntity target, int mode, Settings settings,
                                            int ticksUntilFire) {
        Level level = source.level();
        Vec3 targetPos = target.getEyePosition();
        Vec3 circleDirection = targetPos.subtract(spawnPos);
        if (circleDirection.lengthSqr() <= 1.0E-7) {
            circleDirection = new Vec3(0.0, -1.0, 0.0);
        }

        MagicCircle circle = new MagicCircle(level, source);
        circle.setVariant(MagicCircleVariant.LIGHT);
        circle.setSize(Math.max(0.25F, settings.arrowCastCircleSize()));
        circle.setLife(Math.max(8, ticksUntilFire + 4));
        circle.setSpinning(true);
        circle.setFollowPosition(false);
        circle.setFollowViewDistance(-1.0F);
        circle.setLookDistance(0.0F);
        circle.setTargetedPos(circleDirection);
        circle.setPos(spawnPos);
        applyCircleRotation(circle, circleDirection);
        circle.setSkill(instance);
        circle.setMode(mode);
        circle.setApCost(0.0);
        circle.setMpCost(0.0);
        level.addFreshEntity(circle);
        circle.refreshDimensions();
        circle.triggerAnim("controller", "start");
        return circle.getId();
    }

    private static void applyCircleRotation(MagicCircle circle, Vec3 direction) {
        Vec2 rotation = ObjectSelectionHelper.getRotFromVector(direction);
        circle.setYRot(rotation.y);
        circle.setXRot(rotation.x);
    }

    private static void playShootSound(LivingEntity source, Settings settings) {
        // Played at the caster's position, not the target's, with a null player argument.
        source.level().playSound(null, source.getX(), source.getY(), source.getZ(),
                TensuraSoundEvents.MEGIDDO_SHOOT.get(), SoundSource.PLAYERS,
                settings.shootSoundVolume(), settings.shootSoundPitch());
    }

    /**
     * Arrow ids are zeroed after discarding, so no chain keeps a stale id.
     */
    private static void discardActiveVisualArrows(Level level, LightFieldState state) {
        for (LightChain chain : state.chains) {
            discardVisualArrow(level, chain.visualArrowId);
            chain.visualArrowId = 0;
        }
    }

    private static void discardPendingCastCircles(Level level, LightFieldState state) {
        for (PendingLightShot shot : state.pendingShots) {
            discardMagicCircle(level, shot.castCircleId);
            shot.castCircleId = 0;
        }
    }

    private static void discardActiveCastCircles(Level level, LightFieldState state) {
        for (int circleId : state.activeCastCircleIds) {
            discardMagicCircle(level, circleId);
        }
    }

    /**
     * Drops ids that no longer resolve to a live MagicCircle, such as circles whose life ran out,
     * so activeCastCircleIds does not keep growing while the field is held.
     */
    private static void pruneFinishedCastCircles(Level level, LightFieldState state) {
        if (state.activeCastCircleIds.isEmpty()) {
            return;
        }

        state.activeCastCircleIds.removeIf(circleId -> {
            Entity existing = level.getEntity(circleId);
            return !(existing instanceof MagicCircle circle) || circle.isRemoved();
        });
    }

    /**
     * Discards only if the id still resolves to a LightArrowProjectile that is not removed. Any
     * other entity under that id is left alone.
     */
    private static void discardVisualArrow(Level level, int entityId) {
        if (entityId == 0) {
            return;
        }

        Entity existing = level.getEntity(entityId);
        if (existing instanceof LightArrowProjectile arrow && !arrow.isRemoved()) {
            arrow.discard();
        }
    }

    private static void discardMagicCircle(Level level, int entityId) {
        if (entityId == 0) {
            return;
        }

        Entity existing = level.getEntity(entityId);
        if (existing instanceof MagicCircle circle && !circle.isRemoved()) {
            circle.discard();
        }
    }

    /**
     * Example: arrowDamage 8 with undeadDamageMultiplier 1.5 deals 12 to an entity tagged undead
     * and 8 to others.
     */
    private static void dealLightDamage(TensuraSkill skill, ManasSkillInstance instance, LivingEntity source, LivingEntity target, int mode, Settings settings) {
        if (!target.isAlive()) {
            return;
        }

        if (hasLightResistance(target)) {
            return;
        }

        float damage = settings.arrowDamage();
        if (target.getType().is(EntityTypeTags.UNDEAD)) {
            damage *= settings.undeadDamageMultiplier();
        }

        DamageSource damageSource = skill.createSource(instance, source, TensuraDamageTypes.LIGHT_ELEMENTAL, mode);
        // Clearing the hurt cooldown first keeps rapid hits from several arrows or chains from
        // being absorbed.
        target.invulnerableTime = 0;
        target.hurt(damageSource, damage);
    }

    /**
     * While the circle exists, each call adds 2 ticks to its life, so it lasts as long as tick
     * keeps running and expires shortly after ticking ends.
     */
    private static void ensureSkyCircle(TensuraSkill skill, ManasSkillInstance instance, LivingEntity source,
                                        int mode, Settings settings, LightFieldState state, int heldTicks) {
        Level level = source.level();
        if (state.skyCircleId != 0) {
            Entity existing = level.getEntity(state.skyCircleId);
            if (existing instanceof MagicCircle circle && !circle.isRemoved()) {
                circle.increaseLife(2);
                if (heldTicks % SKY_PARTICLE_INTERVAL == 0) {
                    spawnSkyLightParticles(source);
                }
                return;
            }
            // A missing or removed circle clears the id, so a new circle is built below.
            state.skyCircleId = 0;
        }

        MagicCircle circle = new MagicCircle(level, source);
        circle.setVariant(MagicCircleVariant.LIGHT);
        circle.setSize(SKY_CIRCLE_SIZE);
        // Life covers the rest of the hold plus 10 ticks, with a minimum of 10. For example,
        // durationTicks 200 at heldTicks 50 gives 160.
        circle.setLife(Math.max(10, settings.durationTicks() - heldTicks + 10));
        circle.setSpinning(true);
        circle.setChargedEnergy(1.0F);
        circle.setFollowPosition(true);
        circle.setFollowViewDistance(-1.0F);
        circle.setLookDistance(0.0F);
        circle.setCastOffset(new Vec3(0.0, SKY_CIRCLE_Y_OFFSET, 0.0));
        circle.setPos(source.position().add(0.0, SKY_CIRCLE_Y_OFFSET, 0.0));
        circle.setSkill(instance);
        circle.setMode(mode);
        circle.setApCost(0.0);
        circle.setMpCost(0.0);
        level.addFreshEntity(circle);
        circle.refreshDimensions();
        circle.triggerAnim("controller", "start");
        state.skyCircleId = circle.getId();
        spawnSkyLightParticles(source);
    }

    /**
     * Emits 16 solar-flash particles centred 13 blocks above the caster, at the sky circle's
     * height.
     */
    private static void spawnSkyLightParticles(LivingEntity source) {
        TensuraParticleHelper.spawnServerParticles(source.level(), TensuraParticleTypes.SOLAR_FLASH.get(),
                source.getX(), source.getY() + SKY_CIRCLE_Y_OFFSET, source.getZ(),
                SKY_PARTICLE_COUNT, SKY_PARTICLE_SPREAD, 0.35, SKY_PARTICLE_SPREAD, 0.01, true);
    }

    /**
     * Leaves skyCircleId as it is; stop resets it afterwards.
     */
    private static void discardSkyCircle(Level level, LightFieldState state) {
        if (state.skyCircleId == 0) {
            return;
        }

        Entity existing = level.getEntity(state.skyCircleId);
        if (existing instanceof MagicCircle circle && !circle.isRemoved()) {
            circle.discard();
        }
    }

    /**
     * Mutable state for one caster. chains are arrows in flight, pendingShots are arrows still
     * charging, activeCastCircleIds tracks circles for cleanup, and skyCircleId is 0 when no sky
     * circle is recorded.
     */
    private static final class LightFieldState {
        private final List<LightChain> chains = new ArrayList<>();
        private final List<PendingLightShot> pendingShots = new ArrayList<>();
        private final List<Integer> activeCastCircleIds = new ArrayList<>();
        @Nullable
        private UUID lastFirstTarget;
        private int skyCircleId;
    }

    /**
     * A charged arrow that has not fired yet. Its target is held as an entity reference and
     * checked again when the countdown ends.
     */
    private static final class PendingLightShot {
        private final LivingEntity target;
        private final Vec3 spawnPos;
        private final List<UUID> hitTargets;
        private final int hitCount;
        private int ticksUntilFire;
        /**
         * Set to 0 by stop after the circle is discarded.
         */
        private int castCircleId;

        private PendingLightShot(LivingEntity target, Vec3 spawnPos, List<UUID> hitTargets, int hitCount,
                                 int ticksUntilFire, int castCircleId) {
            this.target = target;
            this.spawnPos = spawnPos;
            this.hitTargets = hitTargets;
            this.hitCount = hitCount;
            this.ticksUntilFire = ticksUntilFire;
            this.castCircleId = castCircleId;
        }
    }

    /**
     * One arrow's path through successive targets. The target, countdown and arrow id are
     * reassigned on each hop, while hitTargets keeps growing.
     */
    private static final class LightChain {
        private LivingEntity target;
        private int ticksUntilImpact;
        private int hitCount;
        private int visualArrowId;
        private final List<UUID> hitTargets = new ArrayList<>();

        private LightChain(int ticksUntilImpact, int visualArrowId) {
            this(null, ticksUntilImpact, visualArrowId, 0, List.of());
        }

        private LightChain(LivingEntity target, int ticksUntilImpact, int visualArrowId, int hitCount, List<UUID> hitTargets) {
            this.target = target;
            this.ticksUntilImpact = ticksUntilImpact;
            this.visualArrowId = visualArrowId;
            this.hitCount = hitCount;
            // Copying into a private ArrayList lets callers pass immutable lists such as
            // List.of(), while processActiveChains can still append hits.
            this.hitTargets.addAll(hitTargets);
        }
    }

    /**
     * Entity id of the spawned arrow and the number of ticks its chain waits before applying the
     * hit.
     */
    private record VisualArrow(int entityId, int impactDelay) {
    }

    /**
     * Passed in on every tick. The helper clamps attackInterval, arrowsPerInterval and
     * maxChainHits to at least 1, fieldRadius to at least 0.5, and arrowCastCircleSize to at least
     * 0.25.
     */
    public record Settings(int durationTicks, int attackInterval, double fieldRadius,
                           int maxChainHits, int arrowsPerInterval, float arrowDamage, float undeadDamageMultiplier, boolean highlightAllTargets,
                           boolean skyCircle, float shootSoundVolume, float shootSoundPitch,
                           float arrowCastCircleSize) {
    }
}

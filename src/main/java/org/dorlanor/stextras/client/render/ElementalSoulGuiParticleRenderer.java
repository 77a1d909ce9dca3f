/*
 * Draws glowing particles orbiting a character preview in a GUI box, one particle for each
 * elemental soul type, clipped to that box. renderOrbit works out a center and scale, then passes
 * each type's colour style to renderElementParticles. That method samples the orbit at the current
 * time and four earlier times, leaving a fading trail. Each sample is stacked from five textured
 * quads drawn by drawParticle, each with its own shader tint. A sample whose orbit sine is
 * non-negative is drawn only when frontLayer is true, at depth 250; the rest are drawn only when
 * it is false, at depth 5. A full orbit therefore takes one call for each layer.
 */
package org.dorlanor.stextras.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;

public final class ElementalSoulGuiParticleRenderer {
    private static final double TWO_PI = Math.PI * 2.0;

    /**
     * With one particle per element, particlePhase below is always 0.
     */
    private static final int PARTICLES_PER_ELEMENT = 1;
    /**
     * Besides the current sample at step 0, steps 1 to 4 are past positions, so each particle is
     * drawn at five sample times.
     */
    private static final int TRAIL_STEPS = 4;
    private static final double TRAIL_TIME_OFFSET = 1.15;

    /**
     * Dust frames advance every 1.6 ticks; aura frames advance every 1.6 × 1.15 = 1.84 ticks.
     */
    private static final double TICKS_PER_TEXTURE_FRAME = 1.6;

    /**
     * A characterRenderScale of 30 gives characterScale 1, and 45 gives 1.5.
     */
    private static final float BASE_CHARACTER_SCALE = 30.0F;
    private static final float ORBIT_SIZE_MULTIPLIER = 0.7F;
    private static final float PARTICLE_SIZE_MULTIPLIER = 0.58F;

    private static final String DUST_NAMESPACE = "minecraft";
    private static final String DUST_PATH_PREFIX = "textures/particle/generic_";

    /**
     * Loops dust particle frames 0 -> 5 -> 0.
     */
    private static final int[] DUST_ANIMATION = {
            0, 1, 2, 3, 4, 5, 4, 3, 2, 1
    };

    private static final int DUST_TEXTURE_SIZE = 16;

    private static final String AURA_NAMESPACE = "tensura";
    private static final String AURA_PATH_PREFIX = "textures/particle/aura_";

    /**
     * Loops aura particle frames 0 -> 5 -> 0.
     */
    private static final int[] AURA_ANIMATION = {
            0, 1, 2, 3, 4, 5, 4, 3, 2, 1
    };

    private static final int AURA_TEXTURE_SIZE = 16;

    /**
     * Each style holds an RGB tint, a base particle size in GUI pixels before scaling, and a
     * multiplier on the orbit's angular speed.
     */
    private static final ParticleStyle EARTH = new ParticleStyle(
            0.66F, 0.47F, 0.32F, 6.8F, 0.80
    );

    private static final ParticleStyle FIRE = new ParticleStyle(
            0.98F, 0.54F, 0.12F, 7.5F, 1.05
    );

    private static final ParticleStyle WATER = new ParticleStyle(
            0.18F, 0.70F, 0.95F, 7.3F, 0.90
    );

    private static final ParticleStyle WIND = new ParticleStyle(
            0.30F, 0.93F, 0.58F, 7.4F, 0.75
    );

    private static final ParticleStyle SPATIAL = new ParticleStyle(
            0.68F, 0.38F, 0.82F, 7.8F, 0.68
    );

    private static final ParticleStyle LIGHT = new ParticleStyle(
            1.00F, 0.92F, 0.18F, 7.6F, 0.85
    );

    private static final ParticleStyle DARK = new ParticleStyle(
            0.35F, 0.06F, 0.09F, 7.2F, 0.95
    );

    private static final ParticleStyle BATTLE = new ParticleStyle(
            0.62F, 0.26F, 0.92F, 7.6F, 1.20
    );

    private ElementalSoulGuiParticleRenderer() {
    }

    public static void renderOrbit(
            GuiGraphics graphics,
            Set<ElementalSoulType> soulTypes,
            int minX,
            int minY,
            int maxX,
            int maxY,
            int characterRenderScale,
            float characterYOffset,
            double animationTicks,
            boolean frontLayer
    ) {
        // Returns before the scissor or shader state is touched, so there is nothing to undo.
        if (graphics == null || soulTypes == null || soulTypes.isEmpty()) {
            return;
        }

        // The clamp at 0.1 keeps the orbit small and positive even when the render scale is zero
        // or negative.
        float characterScale = Math.max(0.1F, characterRenderScale / BASE_CHARACTER_SCALE);
        float centerX = (minX + maxX) * 0.5F;
        // The center moves by characterYOffset in units of the render scale: with scale 30 and
        // offset -1.0 it moves 30 pixels up.
        float centerY = (minY + maxY) * 0.5F + characterRenderScale * characterYOffset;

        graphics.enableScissor(minX, minY, maxX, maxY);

        try {
            int elementCount = soulTypes.size();
            int elementIndex = 0;

            // elementIndex follows the set's iteration order, so that order decides where each
            // element starts on the orbit.
            for (ElementalSoulType type : soulTypes) {
                ParticleStyle style = styleFor(type);

                renderElementParticles(
                        graphics,
                        style,
                        centerX,
                        centerY,
                        elementIndex,
                        elementCount,
                        characterScale,
                        animationTicks,
                        frontLayer
                );

                elementIndex++;
            }
        } finally {
            // The finally block flushes pending quads and resets the tint and scissor even if
            // drawing throws, so later GUI drawing is neither tinted nor clipped.
            graphics.flush();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            graphics.disableScissor();
        }
    }

    private static void renderElementParticles(
            GuiGraphics graphics,
            ParticleStyle style,
            float centerX,
            float centerY,
            int elementIndex,
            int elementCount,
            float characterScale,
            double animationTicks,
            boolean frontLayer
    ) {
        // Spreads the elements evenly by starting angle: with 3 elements the phases are 0, 2π/3
        // and 4π/3.
        double elementPhase = TWO_PI * elementIndex / Math.max(1, elementCount);
        // Centres the indexes on zero, 1.45 apart. With 3 elements the offsets are -1.45, 0 and
        // 1.45, so each element gets a slightly different ellipse.
        float ringOffset = (elementIndex - (elementCount - 1) * 0.5F) * 1.45F;

        float orbitScale = characterScale * ORBIT_SIZE_MULTIPLIER;
        // With characterScale 1 (orbitScale 0.7) and ringOffset 1.45, radiusX = 21.45 × 0.7 ≈ 15.0
        // and radiusY = (37 − 0.51) × 0.7 ≈ 25.5.
        float radiusX = (20.0F + ringOffset) * orbitScale;
        float radiusY = (37.0F - Math.abs(ringOffset) * 0.35F) * orbitScale;

        for (int particleIndex = 0; particleIndex < PARTICLES_PER_ELEMENT; particleIndex++) {
            double particlePhase = TWO_PI * particleIndex / PARTICLES_PER_ELEMENT;

            // The trail is drawn oldest first, from step 4 down to 0, so the brightest current
            // sample lands on top.
            for (int trailStep = TRAIL_STEPS; trailStep >= 0; trailStep--) {
                // Each step looks back 1.15 ticks, so step 4 shows where the particle was 4.6
                // ticks earlier.
                double sampledTicks = animationTicks - trailStep * TRAIL_TIME_OFFSET;

                // At orbitSpeed 1.0 the angle grows by 0.055 radians per tick, so one loop takes
                // about 114 ticks.
                double angle = sampledTicks * 0.055 * style.orbitSpeed()
                        + elementPhase
                        + particlePhase;

                // The sine of the angle decides the layer, so the particle spends half of each
                // loop in front and half behind.
                double depth = Math.sin(angle);
                boolean particleIsFront = depth >= 0.0;

                if (particleIsFront != frontLayer) {
                    continue;
                }

                float x = centerX + (float) Math.cos(angle) * radiusX;
                // The y position follows a slower, shifted sine (0.58 of the angle), so the path
                // is a looping curve rather than a plain ellipse.
                float y = centerY + (float) Math.sin(
                        angle * 0.58 + elementPhase + particlePhase * 0.35
                ) * radiusY;

                float renderedSize = trailSize(style.renderSize(), trailStep)
                        * characterScale
                        * PARTICLE_SIZE_MULTIPLIER;

                float alpha = trailAlpha(trailStep);

                // Adding elementIndex staggers the frames between elements; floorMod keeps the
                // index in range even when sampledTicks is negative early in the animation.
                int dustFrameIndex = Math.floorMod(
                        (int) Math.floor(sampledTicks / TICKS_PER_TEXTURE_FRAME) + elementIndex,
                        DUST_ANIMATION.length
                );

                int auraFrameIndex = Math.floorMod(
                        (int) Math.floor(sampledTicks / (TICKS_PER_TEXTURE_FRAME * 1.15)) + elementIndex,
                        AURA_ANIMATION.length
                );

                // Rotation combines the orbit angle, a 37° offset per element and a spin of 1.8°
                // per tick.
                float rotation = (float) Math.toDegrees(angle)
                        + elementIndex * 37.0F
                        + (float) sampledTicks * 1.8F;

                // pulse scales the size between 0.90 and 1.08; the trailStep term shifts each
                // trail sample's phase.
                float pulse = 0.90F + 0.18F * (float) (0.5 + 0.5 * Math.sin(
                        sampledTicks * 0.22 + elementPhase + trailStep * 0.40
                ));

                /*
                 * Two soft aura layers under a dust-textured center and a white core.
                 */
                drawParticle(
                        graphics,
                        auraTexture(auraFrameIndex),
                        AURA_TEXTURE_SIZE,
                        x,
                        y,
                        renderedSize * 2.55F * pulse,
                        rotation * 0.28F,
                        style.red(),
                        style.green(),
                        style.blue(),
                        alpha * 0.10F,
                        frontLayer
                );

                drawParticle(
                        graphics,
                        auraTexture(auraFrameIndex),
                        AURA_TEXTURE_SIZE,
                        x,
                        y,
                        renderedSize * 1.85F * pulse,
                        rotation * 0.42F,
                        style.red(),
                        style.green(),
                        style.blue(),
                        alpha * 0.22F,
                        frontLayer
                );

                // Across the five layers, size falls from 2.55 to 0.42 times renderedSize while
                // alpha rises from 0.10 to 1.0, with the core at 0.72.
                drawParticle(
                        graphics,
                        dustTexture(dustFrameIndex),
                        DUST_TEXTURE_SIZE,
                        x,
                        y,
                        renderedSize * 1.30F * pulse,
                        rotation,
                        style.red(),
                        style.green(),
                        style.blue(),
                        alpha * 0.40F,
                        frontLayer
                );

                drawParticle(
                        graphics,
                        dustTexture(dustFrameIndex),
                        DUST_TEXTURE_SIZE,
                        x,
                        y,
                        renderedSize * pulse,
                        rotation,
                        style.red(),
                        style.green(),
                        style.blue(),
                        alpha,
                        frontLayer
                );

                // The core spins opposite to the dust layers, at 0.65 of their rotation.
                drawParticle(
                        graphics,
                        dustTexture(dustFrameIndex),
                        DUST_TEXTURE_SIZE,
                        x,
                        y,
                        renderedSize * 0.42F * pulse,
                        -rotation * 0.65F,
                        1.0F,
                        1.0F,
                        1.0F,
                        alpha * 0.72F,
                        frontLayer
                );
            }
        }
    }

    /**
     * Opacity falls with trail age; step 4 and any higher step get 0.12.
     */
    private static float trailAlpha(int trailStep) {
        return switch (trailStep) {
            case 0 -> 1.00F;
            case 1 -> 0.58F;
            case 2 -> 0.36F;
            case 3 -> 0.22F;
            default -> 0.12F;
        };
    }

    /**
     * Older samples shrink to 72% at step 4 and beyond, so together with trailAlpha the trail
     * tapers as it fades.
     */
    private static float trailSize(float baseSize, int trailStep) {
        return switch (trailStep) {
            case 0 -> baseSize;
            case 1 -> baseSize * 0.94F;
            case 2 -> baseSize * 0.88F;
            case 3 -> baseSize * 0.80F;
            default -> baseSize * 0.72F;
        };
    }

    private static void drawParticle(
            GuiGraphics graphics,
            ResourceLocation texture,
            int textureSize,
            float x,
            float y,
            float renderedSize,
            float rotation,
            float red,
            float green,
            float blue,
            float alpha,
            boolean frontLayer
    ) {
        PoseStack pose = graphics.pose();
        pose.pushPose();

        try {
            // A depth of 250 or 5 puts the quad above or below content drawn at depths between
            // them, which separates front samples from back ones.
            pose.translate(x, y, frontLayer ? 250.0F : 5.0F);
            pose.mulPose(Axis.ZP.rotationDegrees(rotation));

            // The texture is blitted at its own 16 px and then scaled: renderedSize 16 gives scale
            // 1, and 8 gives 0.5.
            float scale = renderedSize / textureSize;
            pose.scale(scale, scale, 1.0F);

            // Drawing from minus half to plus half centres the quad on (x, y), so the rotation
            // turns it about its middle.
            int halfTexture = textureSize / 2;

            RenderSystem.setShaderColor(red, green, blue, alpha);

            graphics.blit(
                    texture,
                    -halfTexture,
                    -halfTexture,
                    0.0F,
                    0.0F,
                    textureSize,
                    textureSize,
                    textureSize,
                    textureSize
            );

            // The shader colour is global state, so the quad is flushed with its own tint before
            // the colour is reset to white.
            graphics.flush();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            // Popping in finally keeps the pose stack balanced even if the blit throws.
            pose.popPose();
        }
    }

    /**
     * The index wraps through the back-and-forth table, so index 6 gives file frame 4, that is
     * generic_4.png.
     */
    private static ResourceLocation dustTexture(int animationFrameIndex) {
        int sourceFrame = DUST_ANIMATION[Math.floorMod(animationFrameIndex, DUST_ANIMATION.length)];

        return ResourceLocation.fromNamespaceAndPath(
                DUST_NAMESPACE,
                DUST_PATH_PREFIX + sourceFrame + ".png"
        );
    }

    /**
     * Uses the same wrapping as dustTexture, but with aura textures from the tensura namespace.
     */
    private static ResourceLocation auraTexture(int animationFrameIndex) {
        int sourceFrame = AURA_ANIMATION[Math.floorMod(animationFrameIndex, AURA_ANIMATION.length)];

        return ResourceLocation.fromNamespaceAndPath(
                AURA_NAMESPACE,
                AURA_PATH_PREFIX + sourceFrame + ".png"
        );
    }

    /**
     * Gives each soul type its fixed tint, size and orbit speed.
     */
    private static ParticleStyle styleFor(ElementalSoulType type) {
        return switch (type) {
            case EARTH -> EARTH;
            case FIRE -> FIRE;
            case WATER -> WATER;
            case WIND -> WIND;
            case SPATIAL -> SPATIAL;
            case LIGHT -> LIGHT;
            case DARK -> DARK;
            case BATTLE -> BATTLE;
        };
    }

    /**
     * Immutable per-type settings shared by every sample of that element.
     */
    private record ParticleStyle(
            float red,
            float green,
            float blue,
            float renderSize,
            double orbitSpeed
    ) {
    }
}

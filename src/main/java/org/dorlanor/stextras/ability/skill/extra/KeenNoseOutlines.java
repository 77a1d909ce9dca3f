package org.dorlanor.stextras.ability.skill.extra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;

/**
 * Client half of Keen Nose: while the local player has Earthen Sense, every frame outlines the blocks listed in
 * block_outlines within xray_radius * (1 + amplifier * xray_radius_amplifier_multiplier) blocks of the player,
 * in their entry's colour and alpha.
 */
public final class KeenNoseOutlines {
    private static final int MAX_ENTRIES = 256;

    private KeenNoseOutlines() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, KeenNoseOutlines::render);
    }

    private static void render(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        MobEffectInstance sense = minecraft.player.getEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(STExtrasMobEffects.EARTHEN_SENSE.get()));
        if (sense == null) {
            return;
        }
        Map<ResourceLocation, float[]> colours = colours(KeenNoseSkill.CONFIG.block_outlines);
        double radius = KeenNoseSkill.CONFIG.xray_radius * (1 + sense.getAmplifier() * KeenNoseSkill.CONFIG.xray_radius_amplifier_multiplier);
        int reach = (int) Math.floor(radius);
        BlockPos centre = minecraft.player.blockPosition();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) {
                        continue;
                    }
                    BlockPos pos = centre.offset(dx, dy, dz);
                    float[] colour = colours.get(minecraft.level.getBlock(pos));
                    if (colour != null) {
                        event.getLevelRenderer().renderLineBox(new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1), colour[0], colour[1], colour[2], colour[3]);
                    }
                }
            }
        }
    }

    /**
     * Red, green, blue and alpha (0-1) by block id, from the first 256 entries 'id[,id...]|#RRGGBB[|alpha]'. Alpha is
     * 0-255 or a fraction up to 1, opaque when left out. An id keeps its first entry; an entry that does not parse is skipped.
     */
    static Map<ResourceLocation, float[]> colours(List<String> entries) {
        Map<ResourceLocation, float[]> colours = new HashMap<>();
        for (String entry : entries.subList(0, Math.min(entries.size(), MAX_ENTRIES))) {
            String[] parts = entry.split("\\|");
            try {
                int rgb = Integer.parseInt(parts[1].trim().substring(1), 16);
                float alpha = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 1F;
                float[] colour = {(rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F, alpha > 1F ? alpha / 255F : alpha};
                for (String id : parts[0].split(",")) {
                    colours.putIfAbsent(ResourceLocation.parse(id.trim()), colour);
                }
            } catch (RuntimeException e) {
                // not 'ids|#RRGGBB[|alpha]'
            }
        }
        return colours;
    }
}

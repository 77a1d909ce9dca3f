package org.dorlanor.stextras.effect.skill;

import dev.architectury.event.events.common.TickEvent;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;

/**
 * Wisp mode: while the effect lasts, its bearer phases through blocks. The server hooks keep the
 * phasing in step with the effect.
 */
public class WispModeEffect extends MobEffect {
    public WispModeEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xCFF4FF);
    }

    public static void initServerHooks() {
        TickEvent.SERVER_POST.register(WispModeEffect::updatePhasing);
    }

    private static void updatePhasing(MinecraftServer server) {
        Holder<MobEffect> wispMode = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(STExtrasMobEffects.WISP_MODE.get());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Spectators phase anyway, so they are left alone. Everyone else phases exactly while
            // the effect is on them, and stops once it ends or is removed.
            if (!player.isSpectator()) {
                player.noPhysics = player.hasEffect(wispMode);
            }
        }
    }
}

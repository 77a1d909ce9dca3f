/*
 * Hooks ManasCore's race assignment so that, right after a player is sent to their new race spawn,
 * a Wispfolk player who meets the labyrinth-spawn condition is moved on to the labyrinth
 * structure.
 */
package org.dorlanor.stextras.mixin.manascore.race.impl;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.impl.RaceStorage;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.race.wispfolk.WispfolkRace;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RaceStorage.class)
public abstract class RaceStorageMixin {
    /**
     * Shadowed from RaceStorage to read the entity whose race is being set.
     */
    @Shadow
    protected abstract LivingEntity getOwner();

    /**
     * Injecting AFTER teleportToNewSpawn means this runs only on paths where that call happens,
     * and the second teleport overrides the normal spawn placement. The callback never sets a
     * return value, so setRace's result is unchanged.
     */
    @Inject(
            method = "setRace(Lio/github/manasmods/manascore/race/api/ManasRaceInstance;ZZLnet/minecraft/network/chat/MutableComponent;)Z",
            at = @At(value = "INVOKE",
                    target = "Lio/github/manasmods/manascore/race/api/SpawnPointHelper;teleportToNewSpawn(Lnet/minecraft/server/level/ServerPlayer;)V",
                    shift = At.Shift.AFTER))
    private void stextras$moveWispfolkToLabyrinthStructure(ManasRaceInstance race,
                                                           boolean evolution,
                                                           boolean teleportToSpawn,
                                                           @Nullable MutableComponent component,
                                                           CallbackInfoReturnable<Boolean> cir) {
        // Owners that are not server players are skipped. WispfolkRace decides eligibility from
        // the new race and the player.
        if (this.getOwner() instanceof ServerPlayer player
                && WispfolkRace.usesLabyrinthStructureSpawn(race, player)) {
            WispfolkRace.teleportToLabyrinthStructure(player);
        }
    }
}

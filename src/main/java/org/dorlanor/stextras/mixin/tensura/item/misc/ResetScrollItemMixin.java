/*
 * Ties Tensura's reset scroll to the prestige system. Full-reset eligibility is decided by
 * PrestigeUtils.canPrestige in place of Tensura's own rule. A reset-all scroll prestiges the
 * player just before that check is called, and a full reset also resets prestige data and fires
 * the prestige-level event. A race reset keeps the element reset scroll use count: the count is
 * saved at the start of resetRace and written back at its end.
 */
package org.dorlanor.stextras.mixin.tensura.item.misc;

import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalIntRef;

import io.github.manasmods.tensura.item.misc.ResetScrollItem;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.handler.ElementalSoulsHandler;
import org.dorlanor.stextras.registary.stat.STExtrasStats;
import org.dorlanor.stextras.utils.PrestigeUtils;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ResetScrollItem.class)
public abstract class ResetScrollItemMixin {

    @Shadow(remap = false)
    public abstract ResetScrollItem.ResetType getResetType();

    /**
     * This injection runs just before releaseUsing calls isFullReset, so doPrestige has already
     * run when eligibility is checked. It only fires for RESET_ALL scrolls used by a server
     * player.
     */
    @Inject(method = "releaseUsing(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;I)V",
            at = @At(value = "INVOKE", target = "Lio/github/manasmods/tensura/item/misc/ResetScrollItem;isFullReset(Lnet/minecraft/server/level/ServerPlayer;)Z"))
    private void stextras$OnCharacterReset(ItemStack stack, Level level, LivingEntity livingEntity, int timeCharged, CallbackInfo ci) {
        if (this.getResetType() == ResetScrollItem.ResetType.RESET_ALL && livingEntity instanceof ServerPlayer player) {
            PrestigeUtils.doPrestige(player);
        }
    }

    @Inject(method = "isFullReset(Lnet/minecraft/server/level/ServerPlayer;)Z", at = @At("HEAD"), cancellable = true)
    private static void stextras$isFullReset(ServerPlayer player, CallbackInfoReturnable<Boolean> ci) {
        // This always replaces the original result, so Tensura's own full-reset rule is never
        // evaluated.
        ci.setReturnValue(PrestigeUtils.canPrestige(player));
    }

    @Inject(method = "resetEverything(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("TAIL"))
    private static void stextras$resetEverything(ServerPlayer player, CallbackInfo ci) {
        PrestigeUtils.resetPlayer(player);
        // The event fires after the prestige reset and carries the reset counter as it reads at
        // that moment.
        STPlayerEvents.firePrestigeLevel(player, TensuraStorages.getPlayerDataFrom(player).getResetCounter());
    }

    @Inject(method = "resetRace(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("HEAD"))
    private static void stextras$captureElementResetUsesBeforeRaceReset(
            ServerPlayer player,
            CallbackInfo ci,
            @Share("elementResetScrollUses") LocalIntRef uses) {
        // The count is captured before the race reset runs. Share hands the same int to the TAIL
        // injector on the same call.
        uses.set(STExtrasStats.getElementResetScrollUses(player));
    }

    @Inject(method = "resetRace(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("TAIL"))
    private static void stextras$resetRace(
            ServerPlayer player,
            CallbackInfo ci,
            @Share("elementResetScrollUses") LocalIntRef uses) {
        // Writing the saved count back undoes any change the race reset made to it. After that,
        // unconfirmed elemental souls are cleared.
        STExtrasStats.setElementResetScrollUses(player, uses.get());
        ElementalSoulsHandler.clearUnconfirmedAfterReset(player);
    }
}

// Stand-in for Tensura (stubs/): a reset scroll; used (held 1 s, then released) it resets the character's race and/or skills.
package io.github.manasmods.tensura.item.misc;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ResetScrollItem extends Item {
    private static final int CHARGE_TICKS = 20;
    private final ResetType resetType;

    public ResetScrollItem(ResetType resetType, Item.Properties properties) {
        super(properties);
        this.resetType = resetType;
    }

    public ResetType getResetType() {
        return resetType;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) return;
        if (getUseDuration(stack, entity) - timeLeft < CHARGE_TICKS) return;
        switch (resetType) {
            case RESET_ALL -> {
                if (ResetScrollItem.isFullReset(player)) {
                    resetEverything(player);
                } else {
                    resetRace(player);
                    resetSkills(player);
                }
            }
            case RESET_RACE -> resetRace(player);
            case RESET_SKILL -> resetSkills(player);
        }
        stack.consume(1, player);
    }

    /** A full reset (everything, reset counter + 1) needs an awakened character; otherwise race and skills only. */
    public static boolean isFullReset(ServerPlayer player) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        return existence.isTrueHero() || existence.isTrueDemonLord();
    }

    public static void resetEverything(ServerPlayer player) {
        resetRace(player);
        resetSkills(player);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setMagicule(0);
        existence.setAura(0);
        existence.setSoulPoints(0);
        existence.setTrueHero(false);
        existence.setTrueDemonLord(false);
        existence.setSeverance(0);
        ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player);
        data.setResetCounter(data.getResetCounter() + 1);
        player.displayClientMessage(Component.translatableWithFallback("tensura.reset_scroll.reset_all", "Your character was fully reset (resets: %s)", data.getResetCounter()), false);
    }

    /** Clears the race and opens the race choice (reincarnation) menu. */
    public static void resetRace(ServerPlayer player) {
        RaceAPI.getRaceFrom(player).clearRace();
        player.displayClientMessage(Component.translatableWithFallback("tensura.reset_scroll.reset_race", "Your race was reset; choose a new race"), false);
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new ReincarnationMenu(id, inventory),
                Component.translatableWithFallback("tensura.reincarnation_menu.title", "Reincarnation")));
    }

    public static void resetSkills(ServerPlayer player) {
        SkillAPI.getSkillsFrom(player).forgetAll();
        player.displayClientMessage(Component.translatableWithFallback("tensura.reset_scroll.reset_skill", "Your skills were reset"), false);
    }

    public enum ResetType {
        RESET_ALL, RESET_RACE, RESET_SKILL
    }
}

// Stand-in for Minecraft (stubs/): a server player's game mode and the "use the held item" action.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        // This stub only changes the mode and abilities, unlike Minecraft, which also records the
        // previous mode and broadcasts a player info update.
        gameModeForPlayer = type;
        type.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    /** The player right-clicks with the stack in the hand: the item's use runs, and its result replaces the held stack. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (holder.getResult() == InteractionResult.FAIL) {
            return InteractionResult.FAIL;
        }
        if (result == stack && result.getCount() == count && !player.isUsingItem()) {
            return holder.getResult();
        }
        player.setItemInHand(hand, result.isEmpty() ? ItemStack.EMPTY : result);
        if (!player.isUsingItem()) {
            player.stopUsingItem();
        }
        return holder.getResult();
    }
}

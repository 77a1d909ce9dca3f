// Stand-in for Minecraft (stubs/): advancement triggers (no advancements here: a trigger does nothing).
package net.minecraft.advancements;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class CriteriaTriggers {
    public static final ConsumeItemTrigger CONSUME_ITEM = new ConsumeItemTrigger();

    public static class ConsumeItemTrigger {
        public void trigger(ServerPlayer player, ItemStack stack) {
        }
    }
}

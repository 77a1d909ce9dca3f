// Stand-in for Minecraft (stubs/): whether tooltips are advanced (F3+H) or for creative mode.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new Default(false, false);
    TooltipFlag ADVANCED = new Default(true, false);

    boolean isAdvanced();

    boolean isCreative();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override
        public boolean isAdvanced() { return advanced; }

        @Override
        public boolean isCreative() { return creative; }
    }
}

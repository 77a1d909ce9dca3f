// Stand-in for Tensura (stubs/): the smithing bench menu, tied to a block position or to none.
package io.github.manasmods.tensura.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;

public class SmithingBenchMenu extends AbstractContainerMenu {
    public static final MenuType<SmithingBenchMenu> TYPE = new MenuType<>((id, inventory) -> new SmithingBenchMenu(id, inventory, ContainerLevelAccess.NULL));
    private final Player player;
    private final ContainerLevelAccess access;

    public SmithingBenchMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(TYPE, containerId);
        this.player = inventory.player;
        this.access = access;
    }

    public Player getPlayer() {
        return player;
    }
}

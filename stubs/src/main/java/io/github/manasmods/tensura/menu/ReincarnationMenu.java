// Stand-in for Tensura (stubs/): the menu behind the race choice screen after a reset.
package io.github.manasmods.tensura.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ReincarnationMenu extends AbstractContainerMenu {
    public static final MenuType<ReincarnationMenu> TYPE = new MenuType<>(ReincarnationMenu::new);
    private final Player player;

    public ReincarnationMenu(int containerId, Inventory inventory) {
        super(TYPE, containerId);
        this.player = inventory.player;
    }

    public Player getPlayer() {
        return player;
    }
}

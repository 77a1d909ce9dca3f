// Stand-in for Tensura's GUI (stubs/): the reincarnation screen; pick a starting race (or random) beside the player preview.
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class ReincarnationScreen extends AbstractContainerScreen<ReincarnationMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/reincarnation/reincarnation.png");

    private int scale = 30;
    private final List<ManasRace> races = new ArrayList<>();
    /** Index into races; -1 is the random race. */
    private int selected = -1;

    public ReincarnationScreen(ReincarnationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 256;
        this.imageHeight = 166;
    }

    @Override
    protected void init() {
        super.init();
        // Starting races are the ones no other race evolves into.
        races.clear();
        for (ResourceLocation id : RaceAPI.getRaceRegistry().getIds()) {
            ManasRace race = RaceAPI.getRaceRegistry().get(id);
            if (race.getPreviousEvolutions(race.createDefaultInstance(), menu.getPlayer()).isEmpty()) {
                races.add(race);
            }
        }
        selected = Math.min(selected, races.size() - 1);
        addRenderableWidget(Button.builder(Component.literal("<"), b -> select(-1)).bounds(leftPos + 80, topPos + 50, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> select(1)).bounds(leftPos + 220, topPos + 50, 20, 20).build());
    }

    /** Steps through random, then each starting race, and round again. */
    private void select(int step) {
        int options = races.size() + 1;
        selected = Math.floorMod(selected + 1 + step, options) - 1;
    }

    protected ManasRace getSelectedRace() {
        return selected < 0 ? null : races.get(selected);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(BACKGROUND, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
        InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, leftPos + 6, topPos + 26, leftPos + 71, topPos + 147,
                scale, 0.0625F, mouseX, mouseY, menu.getPlayer());
        ManasRace race = getSelectedRace();
        Component name = race == null ? Component.translatable("tensura.race.random") : race.getName();
        graphics.drawString(font, name, leftPos + 104, topPos + 56, 0xFFFFFF);
    }
}

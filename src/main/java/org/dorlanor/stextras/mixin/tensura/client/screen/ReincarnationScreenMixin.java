/*
 * Adds elemental soul hints to the reincarnation screen when the elemental souls feature is
 * enabled: orbiting soul particles around the character, and a row of element icons with tooltips.
 * stextras$refreshRaceCache sorts the selected starter race's max evolutions by element and keeps
 * the result until the selection changes. Both particle hooks in renderBg and the icon row in
 * render read from that cache. Particles are drawn twice per frame, once before and once after the
 * character model. The icons are drawn after super.render, and only the hovered icon gets a
 * tooltip with a coloured border.
 */
package org.dorlanor.stextras.mixin.tensura.client.screen;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.dorlanor.stextras.client.render.ElementalSoulGuiParticleRenderer;
import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.elementalSouls.utils.ElementalSoulRules;
import org.dorlanor.stextras.utils.RaceEvoUtils;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector2ic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ReincarnationScreen.class)
public abstract class ReincarnationScreenMixin extends AbstractContainerScreen<ReincarnationMenu> {
    /**
     * Icon row layout relative to leftPos/topPos: 16px textures are drawn at half scale as 8px
     * icons with a 2px gap, so each slot is 10px wide; index 2 starts at leftPos + 9 + 2 * 10 =
     * leftPos + 29.
     */
    @Unique
    private static final int stextras$ICON_START_X = 9;
    @Unique
    private static final int stextras$ICON_START_Y = 29;
    @Unique
    private static final int stextras$ICON_TEXTURE_SIZE = 16;
    @Unique
    private static final int stextras$ICON_SIZE = 8;
    @Unique
    private static final int stextras$ICON_GAP = 2;
    /**
     * Left-to-right order of element icons; the random icon for unmapped races always comes after
     * these.
     */
    @Unique
    private static final List<ElementalSoulType> stextras$ICON_ORDER = List.of(ElementalSoulType.BATTLE, ElementalSoulType.FIRE, ElementalSoulType.WATER, ElementalSoulType.WIND, ElementalSoulType.EARTH, ElementalSoulType.SPATIAL, ElementalSoulType.LIGHT, ElementalSoulType.DARK);
    @Unique
    private static final ResourceLocation stextras$RANDOM_ICON = stextras$icon("random");
    /**
     * Separates "never computed" from "computed for a null (random) selection", since
     * cachedSelectedRace is null in both cases.
     */
    @Unique
    private boolean stextras$raceCacheInitialized;
    /**
     * Compared by reference in stextras$refreshRaceCache, so only a different race instance
     * triggers a rebuild.
     */
    @Unique
    private ManasRace stextras$cachedSelectedRace;
    /**
     * Max-evolution races grouped by their mapped element, in the order RaceEvoUtils returned
     * them.
     */
    @Unique
    private final EnumMap<ElementalSoulType, List<ManasRace>> stextras$cachedMaxEvosByElement = new EnumMap<>(ElementalSoulType.class);
    /**
     * Max evolutions with no registry key or no element mapping; they are shown under the random
     * icon.
     */
    @Unique
    private List<ManasRace> stextras$cachedUnmappedMaxEvos = List.of();
    /**
     * Snapshot of the mapped elements, passed to the particle renderer; empty means no particles
     * are drawn.
     */
    @Unique
    private Set<ElementalSoulType> stextras$cachedSoulTypes = Set.of();

    protected ReincarnationScreenMixin(ReincarnationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Shadow
    private int scale;

    /**
     * A null result is treated as the random-race choice by render.
     */
    @Shadow
    @Nullable
    protected abstract ManasRace getSelectedRace();

    @Unique
    private static final float stextras$CHARACTER_Y_OFFSET = 0.0625F;
    // Inject around the character draw so particles render both behind and in front of it.
    @Inject(method = "renderBg", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/inventory/InventoryScreen;renderEntityInInventoryFollowsMouse(Lnet/minecraft/client/gui/GuiGraphics;IIIIIFFFLnet/minecraft/world/entity/LivingEntity;)V", shift = At.Shift.BEFORE))
    private void stextras$renderSoulParticlesBehind(GuiGraphics graphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        // Shift BEFORE draws the back particle layer before the character, so the model covers it.
        stextras$renderSoulParticles(graphics, partialTick, false);
    }

    @Inject(method = "renderBg", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/inventory/InventoryScreen;renderEntityInInventoryFollowsMouse(Lnet/minecraft/client/gui/GuiGraphics;IIIIIFFFLnet/minecraft/world/entity/LivingEntity;)V", shift = At.Shift.AFTER))
    private void stextras$renderSoulParticlesInFront(GuiGraphics graphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        // Shift AFTER draws the front layer over the character.
        stextras$renderSoulParticles(graphics, partialTick, true);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Vanilla rendering runs first so the icons and tooltip are painted on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (!ElementalSoulsFeature.isEnabled()) return;

        ManasRace selectedRace = getSelectedRace();
        stextras$refreshRaceCache(selectedRace);
        stextras$renderElementIcons(graphics, mouseX, mouseY, selectedRace == null);
    }

    @Unique
    private void stextras$renderSoulParticles(GuiGraphics graphics, float partialTick, boolean frontLayer) {
        if (!ElementalSoulsFeature.isEnabled()) return;

        // renderBg can run before render in a frame, so the cache is refreshed here too; this
        // costs nothing once the selection is unchanged.
        stextras$refreshRaceCache(getSelectedRace());
        if (stextras$cachedSoulTypes.isEmpty()) return;

        // Uses world game time plus partial tick for smooth motion; with no level, milliseconds /
        // 50 gives the same 20-per-second rate (1000 ms becomes 20 ticks).
        double animationTicks = minecraft != null && minecraft.level != null
                ? (double) minecraft.level.getGameTime() + partialTick
                : net.minecraft.Util.getMillis() / 50.0;

        // The orbit area spans leftPos+6..leftPos+71 by topPos+26..topPos+147, a 65 x 121 box.
        ElementalSoulGuiParticleRenderer.renderOrbit(
                graphics,
                stextras$cachedSoulTypes,
                leftPos + 6,
                topPos + 26,
                leftPos + 71,
                topPos + 147,
                scale,
                stextras$CHARACTER_Y_OFFSET,
                animationTicks,
                frontLayer
        );
    }

    @Unique
    private void stextras$refreshRaceCache(@Nullable ManasRace selectedRace) {
        // Rebuilds only on the first call or after the selection changes, because resolving
        // registry keys for every frame would repeat work.
        if (stextras$raceCacheInitialized && selectedRace == stextras$cachedSelectedRace) return;
        stextras$raceCacheInitialized = true;
        stextras$cachedSelectedRace = selectedRace;
        // Clears all three caches before recomputing, so the previous race's elements disappear; a
        // null selection leaves them empty.
        stextras$cachedMaxEvosByElement.clear();
        stextras$cachedUnmappedMaxEvos = List.of();
        stextras$cachedSoulTypes = Set.of();

        if (selectedRace == null) return;

        List<ManasRace> maxEvos = RaceEvoUtils.getMaxEvolutionsFromStarter(selectedRace, menu.getPlayer());
        List<ManasRace> unmappedMaxEvos = new ArrayList<>();
        for (ManasRace maxEvo : maxEvos) {
            // The registry lookup gives an Optional key, and mapping it yields
            // Optional<Optional<element>>; orElseGet(Optional::empty) flattens that, so both an
            // unregistered race and an unmapped location fall into the unmapped list.
            RaceAPI.getRaceRegistry().getKey(maxEvo)
                    .map(key -> ElementalSoulRules.getElementForMaxEvoRace(key.location()))
                    .orElseGet(Optional::empty)
                    .ifPresentOrElse(
                            element -> stextras$cachedMaxEvosByElement
                                    .computeIfAbsent(element, ignored -> new ArrayList<>())
                                    .add(maxEvo),
                            () -> unmappedMaxEvos.add(maxEvo)
                    );
        }
        // Stored as immutable copies so the render code cannot change the cache.
        stextras$cachedUnmappedMaxEvos = List.copyOf(unmappedMaxEvos);
        stextras$cachedSoulTypes = stextras$cachedMaxEvosByElement.isEmpty()
                ? Set.of()
                : Set.copyOf(stextras$cachedMaxEvosByElement.keySet());
    }

    @Unique
    private void stextras$renderElementIcons(GuiGraphics graphics, int mouseX, int mouseY, boolean randomRaceSelected) {
        // Icons never overlap, so at most one entry is hovered; the last hit wins.
        ElementalSoulIconEntry hoveredEntry = null;
        int iconIndex = 0;

        // A random selection shows a single random icon whose tooltip reads "Unknown".
        if (randomRaceSelected) {
            hoveredEntry = stextras$drawIcon(graphics, mouseX, mouseY, 0,
                    new ElementalSoulIconEntry(stextras$RANDOM_ICON, stextras$randomTooltip(List.of()), stextras$argbColor(ChatFormatting.GRAY)));
        } else {
            for (ElementalSoulType soulType : stextras$ICON_ORDER) {
                List<ManasRace> maxEvos = stextras$cachedMaxEvosByElement.getOrDefault(soulType, List.of());
                // Elements without races are skipped, and iconIndex advances only for drawn icons,
                // so the row has no gaps.
                if (maxEvos.isEmpty()) continue;

                ElementalSoulIconEntry entry = new ElementalSoulIconEntry(
                        stextras$icon(soulType),
                        stextras$elementTooltip(soulType, maxEvos),
                        stextras$argbColor(stextras$textColor(soulType))
                );
                ElementalSoulIconEntry hovered = stextras$drawIcon(graphics, mouseX, mouseY, iconIndex++, entry);
                if (hovered != null) hoveredEntry = hovered;
            }

            if (!stextras$cachedUnmappedMaxEvos.isEmpty()) {
                ElementalSoulIconEntry hovered = stextras$drawIcon(graphics, mouseX, mouseY, iconIndex++,
                        new ElementalSoulIconEntry(stextras$RANDOM_ICON, stextras$randomTooltip(stextras$cachedUnmappedMaxEvos), stextras$argbColor(ChatFormatting.GRAY)));
                if (hovered != null) hoveredEntry = hovered;
            }

            // Fallback when the starter has no max evolutions at all, so the row is never blank.
            if (iconIndex == 0) {
                hoveredEntry = stextras$drawIcon(graphics, mouseX, mouseY, 0,
                        new ElementalSoulIconEntry(stextras$RANDOM_ICON, stextras$randomTooltip(List.of()), stextras$argbColor(ChatFormatting.GRAY)));
            }
        }

        if (hoveredEntry != null) {
            // The tooltip is drawn first, then its border, so the border lies over the tooltip
            // background.
            graphics.renderComponentTooltip(font, hoveredEntry.tooltip(), mouseX, mouseY);
            stextras$renderTooltipBorder(graphics, hoveredEntry.tooltip(), mouseX, mouseY, hoveredEntry.borderColor());
        }
    }

    @Unique
    private void stextras$renderTooltipBorder(GuiGraphics graphics, List<Component> tooltip, int mouseX, int mouseY, int color) {
        // An empty tooltip draws no border.
        if (tooltip.isEmpty()) return;

        int tooltipWidth = 0;
        // Each line adds 10px, and a single line is reduced by 2: three lines give 30, one line
        // gives 8; the width is that of the widest line.
        int tooltipHeight = tooltip.size() == 1 ? -2 : 0;
        for (Component line : tooltip) {
            tooltipWidth = Math.max(tooltipWidth, font.width(line));
            tooltipHeight += 10;
        }
        // Uses the default positioner with these sizes to place the border box.
        Vector2ic tooltipPos = DefaultTooltipPositioner.INSTANCE.positionTooltip(
                graphics.guiWidth(),
                graphics.guiHeight(),
                mouseX,
                mouseY,
                tooltipWidth,
                tooltipHeight
        );
        int x = tooltipPos.x();
        int y = tooltipPos.y();
        // The border sits 3px outside the text box on every side.
        int left = x - 3;
        int right = x + tooltipWidth + 3;
        int top = y - 3;
        int bottom = y + tooltipHeight + 3;

        graphics.pose().pushPose();
        try {
            // The z offset lifts the border above the tooltip drawn just before it.
            graphics.pose().translate(0.0F, 0.0F, 401.0F);
            // Four 1px strips: top, bottom, left, right.
            graphics.fill(left, top, right, top + 1, color);
            graphics.fill(left, bottom - 1, right, bottom, color);
            graphics.fill(left, top, left + 1, bottom, color);
            graphics.fill(right - 1, top, right, bottom, color);
        } finally {
            graphics.pose().popPose();
        }
    }

    @Unique
    @Nullable
    private ElementalSoulIconEntry stextras$drawIcon(GuiGraphics graphics, int mouseX, int mouseY, int index, ElementalSoulIconEntry entry) {
        int x = leftPos + stextras$ICON_START_X + index * (stextras$ICON_SIZE + stextras$ICON_GAP);
        int y = topPos + stextras$ICON_START_Y;

        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 0.0F);
            // Half scale turns the 16px texture into the 8px ICON_SIZE on screen.
            graphics.pose().scale(0.5F, 0.5F, 1.0F);
            graphics.blit(entry.texture(), 0, 0, 0.0F, 0.0F, stextras$ICON_TEXTURE_SIZE, stextras$ICON_TEXTURE_SIZE, stextras$ICON_TEXTURE_SIZE, stextras$ICON_TEXTURE_SIZE);
        } finally {
            graphics.pose().popPose();
        }

        // The hit test uses on-screen coordinates with half-open bounds, so x .. x+7 counts as
        // inside.
        boolean hovered = mouseX >= x && mouseX < x + stextras$ICON_SIZE && mouseY >= y && mouseY < y + stextras$ICON_SIZE;
        return hovered ? entry : null;
    }

    @Unique
    private static List<Component> stextras$elementTooltip(ElementalSoulType soulType, List<ManasRace> maxEvos) {
        String elementName = stextras$displayName(soulType);
        ChatFormatting elementColor = stextras$textColor(soulType);
        List<Component> tooltip = new ArrayList<>();
        // The tooltip holds a bold title, an element line, a singular or plural header, then one
        // bullet per race.
        tooltip.add(stextras$smallCaps(elementName + " Elemental Soul", elementColor, ChatFormatting.BOLD));
        tooltip.add(stextras$smallCaps("Element: ", ChatFormatting.GRAY).append(stextras$smallCaps(elementName, elementColor)));
        tooltip.add(stextras$smallCaps(maxEvos.size() == 1 ? "Max Evo Race:" : "Max Evo Races:", ChatFormatting.DARK_GRAY));
        for (ManasRace maxEvo : maxEvos) {
            tooltip.add(stextras$smallCaps(" • " + stextras$raceName(maxEvo), ChatFormatting.WHITE));
        }
        // Returned as an immutable list.
        return List.copyOf(tooltip);
    }

    @Unique
    private static List<Component> stextras$randomTooltip(List<ManasRace> unmappedMaxEvos) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(stextras$smallCaps("Random Elemental Soul", ChatFormatting.GRAY, ChatFormatting.BOLD));
        tooltip.add(stextras$smallCaps("Element: Random", ChatFormatting.GRAY));
        // With no unmapped races, the tooltip ends with "Unknown" instead of a race list.
        if (unmappedMaxEvos.isEmpty()) {
            tooltip.add(stextras$smallCaps("Max Evo Race: Unknown", ChatFormatting.DARK_GRAY));
            return List.copyOf(tooltip);
        }

        tooltip.add(stextras$smallCaps(unmappedMaxEvos.size() == 1 ? "Max Evo Race:" : "Max Evo Races:", ChatFormatting.DARK_GRAY));
        for (ManasRace maxEvo : unmappedMaxEvos) {
            tooltip.add(stextras$smallCaps(" • " + stextras$raceName(maxEvo), ChatFormatting.WHITE));
        }
        return List.copyOf(tooltip);
    }

    @Unique
    private static MutableComponent stextras$smallCaps(String text, ChatFormatting... formatting) {
        // Text is converted to small caps before styling, so the styles apply to the converted
        // string.
        return Component.literal(org.dorlanor.stextras.utils.TextUtil.toSmallCaps(text))
                .withStyle(formatting);
    }

    @Unique
    private static String stextras$raceName(ManasRace race) {
        Component name = race.getName();
        // A race without a name is listed as "Unknown".
        return name == null ? "Unknown" : name.getString();
    }

    @Unique
    private static ResourceLocation stextras$icon(ElementalSoulType soulType) {
        return switch (soulType) {
            case BATTLE -> stextras$icon("battle");
            case FIRE -> stextras$icon("fire");
            case WATER -> stextras$icon("water");
            case WIND -> stextras$icon("wind");
            case EARTH -> stextras$icon("earth");
            // SPATIAL uses the texture named "space", not "spatial".
            case SPATIAL -> stextras$icon("space");
            case LIGHT -> stextras$icon("light");
            case DARK -> stextras$icon("dark");
        };
    }

    @Unique
    private static ResourceLocation stextras$icon(String name) {
        // For example, "fire" resolves to
        // stextras:textures/gui/elemental_souls/icons/fire_icon.png.
        return ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/elemental_souls/icons/" + name + "_icon.png");
    }

    @Unique
    private static String stextras$displayName(ElementalSoulType soulType) {
        return soulType.displayName();
    }

    @Unique
    private static ChatFormatting stextras$textColor(ElementalSoulType soulType) {
        return soulType.chatColor();
    }

    @Unique
    private static int stextras$argbColor(ChatFormatting color) {
        Integer rgb = color.getColor();
        // Adds full alpha to the RGB; formatting codes without a colour, such as BOLD, fall back
        // to opaque white. GRAY (0xAAAAAA) becomes 0xFFAAAAAA.
        return rgb == null ? 0xFFFFFFFF : 0xFF000000 | rgb;
    }

    @Unique
    private record ElementalSoulIconEntry(ResourceLocation texture, List<Component> tooltip, int borderColor) {
        private ElementalSoulIconEntry {
            // A null tooltip becomes an empty list; otherwise it is copied, so later edits to the
            // caller's list do not change the entry.
            tooltip = tooltip == null ? List.of() : List.copyOf(tooltip);
        }
    }
}

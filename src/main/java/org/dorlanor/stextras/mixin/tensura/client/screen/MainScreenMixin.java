/*
 * Reworks the Tensura main screen on the client: it swaps the background and settings textures,
 * and moves the settings tab to make room for a prestige tab. It also draws a small elemental
 * souls button that opens its own screen, and replaces the race stats panel and the reset counter
 * text with this mod's values. The init hook stores the prestige button in a field, and the
 * background render hook draws it each frame. The elemental souls button is not a widget. Its
 * position and hit box come from the gui origin, and the render and click hooks both read that
 * same box. Both hooks do nothing while the feature is disabled.
 */
package org.dorlanor.stextras.mixin.tensura.client.screen;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.awt.Color;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.client.screen.elementalScreen.ElementalScreen;
import org.dorlanor.stextras.elementalSouls.ElementalSoulsFeature;
import org.dorlanor.stextras.mixin.access.SimpleScreenAccessor;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;
import org.dorlanor.stextras.utils.TextUtil;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MainScreen.class)
public abstract class MainScreenMixin {

    /**
     * The settings tab is pushed down by this much and right by the X offset, and the prestige tab
     * takes its old spot.
     */
    @Unique private static final int SETTINGS_Y_OFFSET = 21;
    @Unique private static final int SETTINGS_X_OFFSET = 4;

    @Unique private static final String SETTINGS_TEXTURE = "textures/gui/settings_tab_button.png";
    @Unique private static final String BACKGROUND_TEXTURE = "textures/gui/main/main_gui.png";
    @Unique private static final String ST_PRESTIGE_TEXTURE = "textures/gui/st_prestige_tab.png";

    @Unique private static final String ELEMENTAL_SOULS_BUTTON_TEXTURE = "textures/gui/elemental_souls/elemental_souls_botton.png";
    @Unique private static final String ELEMENTAL_SOULS_BUTTON_TOOLTIP = "stextras.main_menu.elemental_souls";

    /**
     * Offsets of the elemental souls button from the gui's top-left corner; the button is a square
     * of ELEMENTAL_SOULS_BUTTON_SIZE pixels.
     */
    @Unique private static final int ELEMENTAL_SOULS_BUTTON_GUI_X = 44;
    @Unique private static final int ELEMENTAL_SOULS_BUTTON_GUI_Y = 54;
    @Unique private static final int ELEMENTAL_SOULS_BUTTON_SIZE = 13;
    /**
     * The texture is 32 wide and 64 tall and holds two 32x32 frames stacked, normal on top and
     * hovered below.
     */
    @Unique private static final int ELEMENTAL_SOULS_BUTTON_FRAME_SIZE = 32;
    @Unique private static final int ELEMENTAL_SOULS_BUTTON_TEXTURE_WIDTH = 32;
    @Unique private static final int ELEMENTAL_SOULS_BUTTON_TEXTURE_HEIGHT = 64;

    @Unique private static final ResourceLocation ELEMENTAL_SOULS_BUTTON =
            ResourceLocation.fromNamespaceAndPath("stextras", ELEMENTAL_SOULS_BUTTON_TEXTURE);

    /**
     * Mutable lets the constructor hook assign these final fields of MainScreen.
     */
    @Shadow @Final @Mutable protected ResourceLocation BACKGROUND;
    @Shadow @Final @Mutable protected ResourceLocation SETTINGS;

    /**
     * Null until init finds a settings tab; the render hook skips it while null.
     */
    @Unique private SimpleButton stextras$prestigeButton;

    @Inject(method = "init()V", at = @At("TAIL"))
    private void stextras$moveSettingsAndAddPrestige(CallbackInfo ci) {
        Screen self = (Screen)(Object) this;
        var children = self.children();

        // If no 24x21 widget exists, settingsBtn stays null and no prestige tab is added.
        AbstractWidget settingsBtn = null;
        int rightMostX = Integer.MIN_VALUE;

        // The settings tab is the right-most 24x21 widget
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget) {
                if (widget.getWidth() == 24 && widget.getHeight() == 21) {
                    int x = widget.getX();
                    // Strictly greater keeps the first widget found when two share the same
                    // right-most x.
                    if (x > rightMostX) {
                        rightMostX = x;
                        settingsBtn = widget;
                    }
                }
            }
        }

        if (settingsBtn != null) {
            int originalX = settingsBtn.getX();
            int originalY = settingsBtn.getY();

            // Example: a settings tab at (200, 30) moves to (204, 51), and the prestige tab is
            // placed at (200, 30).
            settingsBtn.setY(originalY + SETTINGS_Y_OFFSET);
            settingsBtn.setX(originalX + SETTINGS_X_OFFSET);

            ResourceLocation prestigeTex = ResourceLocation.fromNamespaceAndPath(
                    "stextras",
                    ST_PRESTIGE_TEXTURE
            );

            // The prestige tab takes the settings tab's original place
            SimpleButton prestige = new SimpleButton(
                    originalX,
                    originalY,
                    24,
                    21,
                    prestigeTex,
                    null,
                    Component.translatable("stextras.prestige_tab"),
                    onPress -> ScreenHelper.openScreen(-5)
            );

            stextras$prestigeButton = prestige;
            // Adding it to the children list lets the screen's own event dispatch deliver clicks
            // to it; it is not added to any render list, so the render hook draws it by hand.
            stextras$registerChild(prestige);
        }
    }

    @Inject(method = "<init>()V", at = @At("TAIL"))
    private void stextras$swapTextures(CallbackInfo ci) {
        // Runs after the original constructor has set these fields, so this mod's textures replace
        // Tensura's.
        this.BACKGROUND = ResourceLocation.fromNamespaceAndPath("stextras", BACKGROUND_TEXTURE);
        this.SETTINGS   = ResourceLocation.fromNamespaceAndPath("stextras", SETTINGS_TEXTURE);
    }

    @Inject(
            method = "renderBackground(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
            at = @At("TAIL")
    )
    private void stextras$renderPrestigeButton(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        // The button is drawn at the tail of renderBackground so it appears above the background
        // image.
        if (stextras$prestigeButton != null) {
            stextras$prestigeButton.render(graphics, mouseX, mouseY, partialTicks);
        }

        stextras$renderElementalSoulsButton(graphics, mouseX, mouseY);
    }

    @Inject(method = "mouseClicked(DDI)Z", at = @At("HEAD"), cancellable = true)
    private void stextras$openElementalSoulsScreen(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // Returning without a value lets the original click handling run, so a disabled feature or
        // a non-left button changes nothing.
        if (!ElementalSoulsFeature.isEnabled()) {
            return;
        }
        if (button != 0) return;

        if (stextras$isMouseOverElementalSoulsButton(mouseX, mouseY)) {
            ScreenHelper.openScreen(new ElementalScreen());
            RenderHelper.cancelFadeScreen();
            ScreenHelper.clicked();
            // Setting true marks the click as handled and skips the rest of the original
            // mouseClicked.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "renderRaceStats", at = @At("HEAD"), cancellable = true, remap = false)
    private void stextras$drawCustomTextBlocks(GuiGraphics graphics, int mX, int mY, CallbackInfo ci) {
        // Cancelling at the head replaces the original race stats drawing entirely; everything
        // shown in that panel comes from this method.
        ci.cancel();

        SimpleScreenAccessor accessor = (SimpleScreenAccessor) this;
        int guiLeft = accessor.stextras$getGuiLeft();
        int guiTop = accessor.stextras$getGuiTop();

        Font font = Minecraft.getInstance().font;
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player or no race, the panel is left blank because the original drawing is
        // already cancelled.
        if (player == null) return;

        IExistence existenceData = TensuraStorages.getExistenceFrom(player);

        Optional<ManasRaceInstance> optionalRace = RaceAPI.getRaceFrom(player).getRace();
        if (optionalRace.isEmpty()) return;

        ManasRaceInstance race = optionalRace.get();
        Alignment alignment = existenceData.getAlignment();
        String raceName = race.getDisplayName().getString();

        // The race name is tinted by alignment: red for CHAOS, magenta for MAJIN, yellow for HOLY,
        // white for any other value.
        Color color = switch (alignment) {
            case CHAOS -> Color.RED;
            case MAJIN -> Color.MAGENTA;
            case HOLY -> Color.YELLOW;
            default -> Color.WHITE;
        };

        double mana = existenceData.getMagicule();
        double aura = existenceData.getAura();
        double maxMana = player.getAttributeValue(TensuraAttributes.MAX_MAGICULE);
        double maxAura = player.getAttributeValue(TensuraAttributes.MAX_AURA);

        graphics.drawString(font, raceName, guiLeft + 95, guiTop + 36, color.getRGB());

        RenderHelper.drawTextWithTooltip(
                graphics, font,
                Component.translatable("stextras.main_menu.soul_grade",
                        STExtarsStorage.Player.soulGradeLabel()).getString(),
                guiLeft + 95, guiTop + 52,
                Color.WHITE.getRGB(),
                mX, mY,
                Component.translatable("stextras.main_menu.soul_grade.hover",
                        STExtarsStorage.Player.getSoulGrade()),
                (MainScreen) (Object) this
        );

        // Soul points are divided by 100 and then by 10.0. If getSoulPoints returns an integer,
        // 12345 becomes 123 and then shows as 12.3.
        graphics.drawString(
                font,
                Component.translatable("tensura.main_menu.souls", existenceData.getSoulPoints() / 100 / 10.0),
                guiLeft + 95, guiTop + 68,
                Color.WHITE.getRGB()
        );

        // Existence points are the sum of the max magicule and max aura attributes, not the
        // current amounts. The line shows a shortened number, and the tooltip shows the same sum
        // rounded to a whole number.
        RenderHelper.drawTextWithTooltip(
                graphics, font,
                Component.translatable("tensura.main_menu.existence_points",
                        RenderHelper.getShortenedNumber(maxMana + maxAura)).getString(),
                guiLeft + 13, guiTop + 144,
                Color.ORANGE.getRGB(),
                mX, mY,
                Component.translatable("tensura.main_menu.existence_points",
                        Math.round(maxMana + maxAura)),
                (MainScreen) (Object) this
        );

        // Each resource line shows shortened current and max values, while its tooltip uses the
        // same translation key with rounded full values.
        RenderHelper.drawTextWithTooltip(
                graphics, font,
                Component.translatable("tensura.main_menu.magicule",
                        RenderHelper.getShortenedNumber(mana),
                        RenderHelper.getShortenedNumber(maxMana)).getString(),
                guiLeft + 95, guiTop + 93,
                Color.WHITE.getRGB(),
                mX, mY,
                Component.translatable("tensura.main_menu.magicule",
                        Math.round(mana), Math.round(maxMana)),
                (MainScreen) (Object) this
        );

        RenderHelper.drawTextWithTooltip(
                graphics, font,
                Component.translatable("tensura.main_menu.aura",
                        RenderHelper.getShortenedNumber(aura),
                        RenderHelper.getShortenedNumber(maxAura)).getString(),
                guiLeft + 95, guiTop + 114,
                Color.WHITE.getRGB(),
                mX, mY,
                Component.translatable("tensura.main_menu.aura",
                        Math.round(aura), Math.round(maxAura)),
                (MainScreen) (Object) this
        );

        RenderHelper.drawTextWithTooltip(
                graphics, font,
                Component.translatable("stextras.main_menu.reincarnation_essence",
                        RenderHelper.getShortenedNumber(STExtarsStorage.Player.getReincarnationEssence())).getString(),
                guiLeft + 95, guiTop + 135,
                Color.WHITE.getRGB(),
                mX, mY,
                Component.translatable("stextras.main_menu.reincarnation_essence_hover",
                        STExtarsStorage.Player.getReincarnationEssence()),
                (MainScreen) (Object) this
        );
    }

    /**
     * Runs at RETURN and always discards the original result. require = 0 means a missing target
     * method does not stop the mixin from applying.
     */
    @Inject(method = "getResetCounterProgress", at = @At("RETURN"), cancellable = true, require = 0)
    private void stextras$modifyResetCounterProgress(CallbackInfoReturnable<Component> cir) {
        cir.setReturnValue(stextras$buildPrestigeRequirements());
    }

    @Unique
    private Component stextras$buildPrestigeRequirements() {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player, an empty component is returned and the reset counter text is
        // blank.
        if (player == null) return Component.empty();

        MutableComponent component = Component.literal("  ")
                .append(Component.literal(TextUtil.toSmallCaps("Prestige Requirements")))
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);

        // Starts true, and each of the five checks below clears it when not met; all five must
        // pass for the ready header.
        boolean allMet = true;

        // Max evolution means the current race has no next evolutions; a player with no race
        // counts as not maxed.
        boolean maxEvo = RaceAPI.getRaceFrom(player)
                .getRace()
                .map(r -> r.getNextEvolutions(player).isEmpty())
                .orElse(false);

        component.append("\n").append(stextras$formatEntry("Max Evo", "Completed", maxEvo));
        if (!maxEvo) allMet = false;

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // Either awakening, true hero or true demon lord, satisfies this entry.
        boolean awaken = existence.isTrueHero() || existence.isTrueDemonLord();

        component.append("\n").append(stextras$formatEntry("Awakened", "Completed", awaken));
        if (!awaken) allMet = false;

        int currentRe = STExtarsStorage.Client.player().getReincarnationEssence();
        // The essence cost and the boss kill target are both derived from the player's reset
        // counter, so they can rise after each prestige.
        int requiredRe = PrestigeUtils.getReincarnationEssenceCost(
                TensuraStorages.getPlayerDataFrom(player).getResetCounter()
        );

        boolean enoughRe = currentRe >= requiredRe;
        String reProgress = TextUtil.formatNumber(currentRe) + " / " + TextUtil.formatNumber(requiredRe);

        component.append("\n").append(stextras$formatEntry("Essence", reProgress, enoughRe));
        if (!enoughRe) allMet = false;

        int kills = STExtarsStorage.Client.bossKills();
        int requiredKills = PrestigeUtils.requiredBossKills(
                TensuraStorages.getPlayerDataFrom(player).getResetCounter()
        );

        boolean bossMet = kills >= requiredKills;

        component.append("\n").append(stextras$formatEntry("Boss Kills", kills + "/" + requiredKills, bossMet));
        if (!bossMet) allMet = false;

        // Met only when no quest of the REQUIRED category is still active.
        boolean questsDone = STExtarsStorage.Client.quests()
                .active(QuestCategory.REQUIRED)
                .isEmpty();

        component.append("\n").append(stextras$formatEntry("Quests", "Completed", questsDone));
        if (!questsDone) allMet = false;

        // When every entry is met, a green ready line comes first, followed by the same list.
        if (allMet) {
            return Component.literal("  ")
                    .append(Component.literal("✔ " + TextUtil.toSmallCaps("Ready to Prestige")))
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                    .append("\n\n")
                    .append(component)
                    .append("\n\n")
                    .append(Component.literal(TextUtil.toSmallCaps("Character reset to pres")).withStyle(ChatFormatting.GREEN));
        }

        return component
                .append("\n\n")
                .append(Component.literal(TextUtil.toSmallCaps("Character reset to pres")).withStyle(ChatFormatting.GREEN));
    }

    /**
     * Builds one requirement line from four styled parts: a bullet, a gray small-caps label, the
     * value, and a tick or cross. The bullet, value and icon are green, white or dark green when
     * met, and red or dark red when not.
     */
    @Unique
    private Component stextras$formatEntry(String label, String value, boolean isMet) {
        MutableComponent bullet = Component.literal("  ● ")
                .withStyle(isMet ? ChatFormatting.GREEN : ChatFormatting.RED);

        MutableComponent labelComp = Component.literal(TextUtil.toSmallCaps(label) + ": ")
                .withStyle(ChatFormatting.GRAY);

        MutableComponent valueComp = Component.literal(value)
                .withStyle(isMet ? ChatFormatting.WHITE : ChatFormatting.RED);

        MutableComponent icon = Component.literal(isMet ? " ✔" : " ✘")
                .withStyle(isMet ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_RED);

        return bullet.append(labelComp).append(valueComp).append(icon);
    }

    @Unique
    private int stextras$getReincarnationEssence() {
        return STExtarsStorage.Player.getReincarnationEssence();
    }

    /**
     * Draws the button scaled down from its 32 pixel frame. Hovering switches to the lower frame
     * and queues a tooltip for this render pass.
     */
    @Unique
    private void stextras$renderElementalSoulsButton(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!ElementalSoulsFeature.isEnabled()) {
            return;
        }

        int x = stextras$elementalSoulsButtonX();
        int y = stextras$elementalSoulsButtonY();
        boolean hovered = stextras$isMouseOverElementalSoulsButton(mouseX, mouseY);
        // The hovered frame sits below the normal one in the texture
        int v = hovered ? ELEMENTAL_SOULS_BUTTON_FRAME_SIZE : 0;

        // Scales the 32px frame down to the 13px button
        float scale = 0.40625F;

        // The pose is pushed, moved to the button corner and scaled, so the blit at (0, 0) lands
        // on the button. With the scale of 13/32, a 32 pixel frame covers 13 screen pixels.
        // Popping the pose afterwards keeps the scale from affecting later drawing.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);

        // Blits a 32x32 region starting at texture v of 0 or 32, out of a 32x64 texture.
        graphics.blit(
                ELEMENTAL_SOULS_BUTTON,
                0,
                0,
                0.0F,
                v,
                ELEMENTAL_SOULS_BUTTON_FRAME_SIZE,
                ELEMENTAL_SOULS_BUTTON_FRAME_SIZE,
                ELEMENTAL_SOULS_BUTTON_TEXTURE_WIDTH,
                ELEMENTAL_SOULS_BUTTON_TEXTURE_HEIGHT
        );

        graphics.pose().popPose();

        if (hovered) {
            ((Screen)(Object) this).setTooltipForNextRenderPass(Component.translatable(ELEMENTAL_SOULS_BUTTON_TOOLTIP));
        }
    }

    /**
     * Tests the mouse against the 13x13 box at the button's position. It returns false while the
     * feature is disabled, so clicks and hovers then pass through.
     */
    @Unique
    private boolean stextras$isMouseOverElementalSoulsButton(double mouseX, double mouseY) {
        if (!ElementalSoulsFeature.isEnabled()) {
            return false;
        }

        int x = stextras$elementalSoulsButtonX();
        int y = stextras$elementalSoulsButtonY();
        return RenderHelper.mouseOver(
                mouseX,
                mouseY,
                x,
                x + ELEMENTAL_SOULS_BUTTON_SIZE,
                y,
                y + ELEMENTAL_SOULS_BUTTON_SIZE
        );
    }

    /**
     * Recomputed from the gui origin on each call, so the button follows the screen when its
     * position changes.
     */
    @Unique
    private int stextras$elementalSoulsButtonX() {
        return ((SimpleScreenAccessor) this).stextras$getGuiLeft() + ELEMENTAL_SOULS_BUTTON_GUI_X;
    }

    @Unique
    private int stextras$elementalSoulsButtonY() {
        return ((SimpleScreenAccessor) this).stextras$getGuiTop() + ELEMENTAL_SOULS_BUTTON_GUI_Y;
    }

    /**
     * Casts children() to a List and adds the listener to it, so this relies on that call
     * returning the screen's own modifiable list.
     */
    @Unique
    @SuppressWarnings("unchecked")
    private void stextras$registerChild(GuiEventListener listener) {
        ((List<GuiEventListener>) ((Screen)(Object) this).children()).add(listener);
    }
}

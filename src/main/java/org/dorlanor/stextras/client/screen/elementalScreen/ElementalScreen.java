/*
 * Client screen for elemental souls, drawn over one panel texture: a column of soul tabs, details
 * for the selected soul with a lock button, a six-step grade bar, a scrollable list of that soul's
 * elemental-soul quests, a mastery bar and an info box whose tooltip lists the perks of a tier the
 * user can step through. Nothing is cached: each frame renderBackground reads the client soul and
 * quest storage again, fixes the selected index, syncs the info tier and clamps the scroll
 * position, and only then draws. Scroll state lives in two fields, questListStartIndex and
 * questScrollOffset, which setListStartIndex and setScrollOffset keep in step. The mouse handlers
 * drive that state through the IScrollBar methods. A click on the lock sends
 * ConfirmElementalSoulsPacket, and opening the screen sends OpenElementalScreenPacket.
 */
package org.dorlanor.stextras.client.screen.elementalScreen;

import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

import org.dorlanor.stextras.client.screen.prestige.STPrestigeQuestFormatter;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulTier;
import org.dorlanor.stextras.elementalSouls.definition.ElementalSoulType;
import org.dorlanor.stextras.elementalSouls.handler.ElementalSoulCombatHandler;
import org.dorlanor.stextras.net.C2S.ConfirmElementalSoulsPacket;
import org.dorlanor.stextras.net.C2S.OpenElementalScreenPacket;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.TextUtil;

/**
 * Implements IScrollBar so that its getters and setters expose the quest list's scroll state; the
 * mouse handlers below call clickedScrollBar, draggedScrollBar and scrolledScrollBar themselves.
 */
public class ElementalScreen extends SimpleScreen implements IScrollBar {
    public static final Component TITLE = Component.literal("Elemental Souls");
    /**
     * One 256x256 sheet holds the panel in its top 162 rows, which is the height passed to super,
     * and below it the sprites this screen cuts out: the tab overlay at v 164, grade fill at 179,
     * full and partial progress at 190 and 197, quest bar at 204 and scroll knob at 214.
     */
    public static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/elemental_souls/elemental_souls.png");
    /**
     * A 16x40 texture with two 16x20 frames stacked: v 0 is drawn while the souls are not
     * confirmed, v 20 once they are.
     */
    private static final ResourceLocation LOCK = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/skill/lock/skill_lock_lock.png");
    private static final ResourceLocation PRESTIGE_WIDGET = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/st_prestige_tab.png");

    private static final int TEXTURE_WIDTH = 256;
    private static final int TEXTURE_HEIGHT = 256;

    /**
     * Offsets from guiLeft/guiTop; they are used both for the prestige button bounds and for its
     * texture.
     */
    private static final int PRESTIGE_WIDGET_X = 202;
    private static final int PRESTIGE_WIDGET_Y = 2;
    private static final int PRESTIGE_WIDGET_W = 24;
    private static final int PRESTIGE_WIDGET_H = 21;

    /**
     * Tab i sits at y = 40 + 15*i and is 13 tall, which leaves a 2 px gap; with eight tabs the
     * last starts at 145 and ends at 158, inside the 162-high panel.
     */
    private static final int BUTTON_X = 8;
    private static final int BUTTON_Y = 40;
    private static final int BUTTON_W = 67;
    private static final int BUTTON_H = 13;
    private static final int BUTTON_STEP = 15;
    /**
     * Sprite blitted over every tab that is neither selected nor hovered, so those two states show
     * the bare panel underneath.
     */
    private static final int OVERLAY_U = 0;
    private static final int OVERLAY_V = 164;

    private static final int SELECTED_ICON_X = 90;
    private static final int SELECTED_ICON_Y = 33;
    private static final int SELECTED_ICON_SIZE = 16;
    /**
     * 17 is the 16 px icon times the 1.0625 scale applied in renderSelectedSoul.
     */
    private static final int SELECTED_ICON_RENDER_SIZE = 17;
    private static final int SELECTED_TEXT_X = 115;
    private static final int SELECTED_TEXT_Y = 37;
    private static final int SELECTED_TEXT_W = 68;
    private static final int SELECTED_TEXT_H = 9;

    private static final int LOCK_ICON_X = 199;
    private static final int LOCK_ICON_Y = 33;
    private static final int LOCK_ICON_SOURCE_W = 16;
    private static final int LOCK_ICON_SOURCE_H = 20;
    /**
     * Drawing the 16x20 frame at 0.75 scale gives 12x15 on screen, and that is the hover and click
     * box.
     */
    private static final int LOCK_ICON_W = 12;
    private static final int LOCK_ICON_H = 15;
    private static final int LOCK_TEXTURE_H = 40;

    /**
     * The hover box is 130x11 while the fill sprite is 129x10 and is drawn one pixel lower; the
     * six grade labels are spaced 22 px apart inside it.
     */
    private static final int SOUL_GRADE_X = 91;
    private static final int SOUL_GRADE_Y = 54;
    private static final int SOUL_GRADE_W = 130;
    private static final int SOUL_GRADE_H = 11;
    private static final int SOUL_GRADE_BAR_W = 129;
    private static final int SOUL_GRADE_BAR_H = 10;
    private static final int SOUL_GRADE_BAR_U = 0;
    private static final int SOUL_GRADE_BAR_V = 179;
    /**
     * Must match SOUL_GRADE_NAMES.size(); tier levels 1 to 6 map onto equal sixths of the 129 px
     * bar.
     */
    private static final int SOUL_GRADE_COUNT = 6;

    /**
     * QUEST_AREA is the wheel-scroll and empty-message area; rows are 9 px bars stepped by 10,
     * four visible at once, so they span 40 px.
     */
    private static final int QUEST_AREA_X = 91;
    private static final int QUEST_AREA_Y = 88;
    private static final int QUEST_AREA_W = 127;
    private static final int QUEST_AREA_H = 40;
    private static final int QUEST_BAR_X = 92;
    private static final int QUEST_BAR_Y = 89;
    private static final int QUEST_BAR_W = 118;
    private static final int QUEST_BAR_H = 9;
    private static final int QUEST_BAR_STEP = 10;
    private static final int QUEST_BAR_U = 0;
    private static final int QUEST_BAR_V = 204;
    private static final int QUEST_VISIBLE_ROWS = 4;

    /**
     * The 5x9 knob moves in a 37 px track, so its travel is 37 - 9 = 28 px, the constant used in
     * questScrollKnobY and updateQuestScrollFromMouse.
     */
    private static final int QUEST_SCROLL_X = 212;
    private static final int QUEST_SCROLL_Y = 90;
    private static final int QUEST_SCROLL_W = 5;
    private static final int QUEST_SCROLL_H = 9;
    private static final int QUEST_SCROLL_TRACK_H = 37;
    private static final int QUEST_SCROLL_U = 0;
    private static final int QUEST_SCROLL_HOVER_U = 5;
    private static final int QUEST_SCROLL_V = 214;

    /**
     * A 74x6 bar: the full sprite at v 190 is used at 100%, otherwise a partial width cut from v
     * 197.
     */
    private static final int PROGRESS_X = 138;
    private static final int PROGRESS_Y = 143;
    private static final int PROGRESS_W = 74;
    private static final int PROGRESS_H = 6;
    private static final int PROGRESS_FULL_U = 0;
    private static final int PROGRESS_FULL_V = 190;
    private static final int PROGRESS_U = 0;
    private static final int PROGRESS_V = 197;

    /**
     * Clickable 34x17 box that shows "Info" and the tier currently browsed.
     */
    private static final int ELEMENT_GRADE_INFO_X = 90;
    private static final int ELEMENT_GRADE_INFO_Y = 137;
    private static final int ELEMENT_GRADE_INFO_W = 34;
    private static final int ELEMENT_GRADE_INFO_H = 17;

    /**
     * List order fixes both the tab order and the value of selectedSoulIndex. The two-argument
     * SoulTab takes its icon from tensura's skill/extra folder; the four-argument one names the
     * namespace and category.
     */
    private static final List<SoulTab> SOUL_TABS = List.of(new SoulTab(ElementalSoulType.EARTH, "earth_domination"), new SoulTab(ElementalSoulType.WIND, "wind_domination"), new SoulTab(ElementalSoulType.WATER, "water_domination"), new SoulTab(ElementalSoulType.FIRE, "flame_domination"), new SoulTab(ElementalSoulType.SPATIAL, "spatial_domination"), new SoulTab(ElementalSoulType.LIGHT, "stextras", "extra", "light_domination"), new SoulTab(ElementalSoulType.DARK, "stextras", "extra", "darkness_domination"), new SoulTab(ElementalSoulType.BATTLE, "tensura", "unique", "divine_berserker"));
    /**
     * Index is tier level minus one; tierName reads it with a clamped index.
     */
    private static final List<String> SOUL_GRADE_NAMES = List.of("Lesser", "Medium", "High", "Greater", "Grand", "Supreme");

    /**
     * Index into SOUL_TABS; normalizeSelectedSoul and selectedSoul clamp it to 0..7.
     */
    private int selectedSoulIndex;
    /**
     * First visible quest row; ranges over 0..maxQuestStartIndex().
     */
    private int questListStartIndex;
    /**
     * Knob position in 0..1; setListStartIndex and setScrollOffset each derive one of these two
     * fields from the other.
     */
    private float questScrollOffset;
    /**
     * True from a press on the track until any mouse release; draggedScrollBar only moves the list
     * while it is set.
     */
    private boolean questScrolling;
    /**
     * Tier whose perks the info tooltip lists; reset and cycling both map NONE to LESSER, so it is
     * not NONE after them.
     */
    private ElementalSoulTier elementGradeInfoTier = ElementalSoulTier.LESSER;
    /**
     * Soul type the info tier belongs to; a mismatch with the selected soul makes
     * syncElementGradeInfoTier reset the box.
     */
    private ElementalSoulType elementGradeInfoSoulType;
    /**
     * Last displayable tier seen for the selected soul, used to notice upgrades between frames.
     */
    private ElementalSoulTier lastKnownSelectedSoulTier = ElementalSoulTier.NONE;
    /**
     * Set by clicks on the info box; while set, a change in the soul's real tier no longer moves
     * the browsed tier.
     */
    private boolean elementGradeInfoManuallyChanged;

    public ElementalScreen() {
        // Panel is 256 wide and 162 tall; the widgets are drawn by the renderWidgets call in
        // renderBackground, right after the panel.
        super(TITLE, TEXTURE_WIDTH, 162);
        this.shouldRenderWidgets = false;
        this.shouldFade = false;
    }

    @Override
    protected void init() {
        // Screen.init runs on opening and again on every resize, so the open packet goes out each
        // time and the selection is recomputed from storage.
        super.init();
        RenderHelper.cancelFadeScreen();
        OpenElementalScreenPacket.sendToServer();
        List<SimpleButton> tabs = ScreenHelper.getMenuTabs(-5, this.guiLeft, this.guiTop);
        tabs.forEach((tab) -> this.addRenderableWidget(tab));
        // Tooltip-only button over the panel's return area; it hands off to ScreenHelper screen 4
        // and plays the click sound.
        SimpleButton returnButton = new SimpleButton(this.guiLeft + 5, this.guiTop + 28, 18, 10, null, null, Component.translatable("tooltip.tensura.return"), (self) -> {
            ScreenHelper.openScreen(4);
            RenderHelper.cancelFadeScreen();
            ScreenHelper.clicked();
        });
        // Opens ScreenHelper screen -5 through the click-sound helper.
        SimpleButton prestigeButton = new SimpleButton(this.guiLeft + PRESTIGE_WIDGET_X, this.guiTop + PRESTIGE_WIDGET_Y, PRESTIGE_WIDGET_W, PRESTIGE_WIDGET_H, PRESTIGE_WIDGET, null, Component.translatable("stextras.prestige_tab"), (self) -> {
            ScreenHelper.clicked(SoundEvents.UI_BUTTON_CLICK, () -> ScreenHelper.openScreen(-5));
        });
        this.addRenderableWidget(returnButton);
        this.addRenderableWidget(prestigeButton);
        // Selection must be set before the clamp, because the quest list that clampQuestScroll
        // sizes against depends on the selected soul.
        selectInitialSoul();
        clampQuestScroll();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel goes down first so that widgets, tab icons and every element below draw on top
        // of it.
        graphics.blit(BACKGROUND, this.guiLeft, this.guiTop, 0.0F, 0.0F, this.imageWidth, this.imageHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        super.renderWidgets(graphics, mouseX, mouseY, partialTick);
        ScreenHelper.renderTabIcon(graphics,this,4,this.guiLeft,this.guiTop,mouseX,mouseY);
        // Normalize before syncing, since the sync reads selectedSoul(); clamp before drawing,
        // because the quest list can grow or shrink as client storage changes between frames.
        normalizeSelectedSoul();
        syncElementGradeInfoTier();
        clampQuestScroll();
        renderSoulButtons(graphics, mouseX, mouseY);
        renderSelectedSoul(graphics, mouseX, mouseY);
        renderSoulGrade(graphics, mouseX, mouseY);
        renderQuests(graphics, mouseX, mouseY);
        renderQuestScrollBar(graphics, mouseX, mouseY);
        renderProgress(graphics, mouseX, mouseY);
        renderElementGradeInfo(graphics, mouseX, mouseY);
    }

    /**
     * A null storage counts every soul as not owned, so every tab turns grey unless it is hovered
     * or selected.
     */
    private void renderSoulButtons(GuiGraphics graphics, int mouseX, int mouseY) {
        STExtrasElementalSoulStorage storage = elementalStorage();

        for(int i = 0; i < SOUL_TABS.size(); ++i) {
            SoulTab tab = SOUL_TABS.get(i);
            int x = this.guiLeft + BUTTON_X;
            int y = this.guiTop + BUTTON_Y + BUTTON_STEP * i;
            boolean owned = storage != null && storage.hasElementalSoul(tab.type());
            boolean hovered = this.isMouseOver(mouseX, mouseY, x, y, BUTTON_W, BUTTON_H);
            if (i != this.selectedSoulIndex && !hovered) {
                graphics.blit(BACKGROUND, x, y, OVERLAY_U, OVERLAY_V, BUTTON_W, BUTTON_H, TEXTURE_WIDTH, TEXTURE_HEIGHT);
            }

            // Grey only when all three hold, not owned, not hovered and not selected; an unowned
            // tab that is selected keeps its soul color.
            int color = !owned && !hovered && i != this.selectedSoulIndex ? 0x777777 : tab.color();
            drawFittedCenteredText(graphics, Component.literal(tab.name()), x, y + 1, BUTTON_W, BUTTON_H, color, 1.0F);
            if (hovered) {
                this.setTooltipForNextRenderPass(Component.literal(tab.name()));
            }
        }

    }

    private void renderSelectedSoul(GuiGraphics graphics, int mouseX, int mouseY) {
        // The pose is translated and then scaled, so the 16 px icon grows to 17 px from its
        // top-left corner without moving.
        SoulTab selected = selectedSoul();
        graphics.pose().pushPose();
        graphics.pose().translate(this.guiLeft + SELECTED_ICON_X, this.guiTop + SELECTED_ICON_Y, 0.0F);
        float iconScale = 1.0625F;
        graphics.pose().scale(iconScale, iconScale, 1.0F);
        graphics.blit(selected.icon(), 0, 0, 0.0F, 0.0F, SELECTED_ICON_SIZE, SELECTED_ICON_SIZE, SELECTED_ICON_SIZE, SELECTED_ICON_SIZE);
        graphics.pose().popPose();
        // Bold name shrunk to fit a 68x9 box, left-aligned, with a dark offset copy behind it.
        drawFittedLeft3DText(graphics, Component.literal(selected.name()).withStyle(ChatFormatting.BOLD), this.guiLeft + SELECTED_TEXT_X, this.guiTop + SELECTED_TEXT_Y, SELECTED_TEXT_W, SELECTED_TEXT_H, selected.color(), 1.0F);
        // The lock is only drawn for an owned soul; mouseOverElementalSoulLock applies the same
        // test, so a click only lands where the icon is visible.
        if (selectedSoulOwned()) {
            renderElementalSoulLock(graphics, mouseX, mouseY);
        }

    }

    private void renderElementalSoulLock(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean locked = isElementalSoulsLocked();
        int x = this.guiLeft + LOCK_ICON_X;
        int y = this.guiTop + LOCK_ICON_Y;
        float lockScale = 0.75F;
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(lockScale, lockScale, 1.0F);
        // The source v picks the frame: 20 for confirmed souls, 0 otherwise, from the 16x40
        // texture.
        graphics.blit(LOCK, 0, 0, 0.0F, locked ? LOCK_ICON_SOURCE_H : 0, LOCK_ICON_SOURCE_W, LOCK_ICON_SOURCE_H, LOCK_ICON_SOURCE_W, LOCK_TEXTURE_H);
        graphics.pose().popPose();
        if (this.isMouseOver(mouseX, mouseY, x, y, LOCK_ICON_W, LOCK_ICON_H)) {
            this.setTooltipForNextRenderPass(Component.literal(locked ? "Elemental Souls are locked. Use an Elemental Reset Scroll to unlock them." : "Lock Elemental Souls."));
        }

    }

    private void renderSoulGrade(GuiGraphics graphics, int mouseX, int mouseY) {
        // Example: a tier of level 3 fills ceil(129 * 3/6) = 65 px. With the mouse 100 px into the
        // bar, the preview level is ceil(100/129 * 6) = 5; since 100 > 65 the fill is redrawn out
        // to 100 px and the tooltip adds "Preview: Tier 5 - Grand".
        ElementalSoulTier selectedTier = selectedSoulTier();
        int selectedTierLevel = selectedTier.level();
        int completedWidth = levelToSoulGradeFillWidth(selectedTierLevel);
        renderSoulGradeFill(graphics, completedWidth);
        if (this.isMouseOver(mouseX, mouseY, this.guiLeft + SOUL_GRADE_X, this.guiTop + SOUL_GRADE_Y, SOUL_GRADE_W, SOUL_GRADE_H)) {
            int previewWidth = Mth.clamp(mouseX - (this.guiLeft + SOUL_GRADE_X), 0, SOUL_GRADE_BAR_W);
            // The max(1, …) makes the bar's left edge preview level 1 rather than 0.
            int previewLevel = Math.max(1, Mth.ceil((float)previewWidth / SOUL_GRADE_BAR_W * SOUL_GRADE_COUNT));
            if (previewWidth > completedWidth) {
                renderSoulGradeFill(graphics, previewWidth);
            }

            // A level of 0 or below falls back to "Lesser" because tierName clamps the index.
            String currentTierName = tierName(selectedTierLevel);
            String previewTierName = tierName(previewLevel);
            String tooltip = selectedSoul().name() + " Tier " + selectedTierLevel + " - " + currentTierName;
            if (previewLevel > selectedTierLevel) {
                tooltip = tooltip + "\nPreview: Tier " + previewLevel + " - " + previewTierName;
            }

            this.setTooltipForNextRenderPass(Component.literal(tooltip));
        }

        for(int i = 0; i < SOUL_GRADE_NAMES.size(); ++i) {
            // Each label is fitted into a 14x5 area inset 3 px into its 22 px slot, at a scale of
            // at most 1.0.
            int boxX = this.guiLeft + SOUL_GRADE_X + 22 * i;
            int textX = boxX + 3;
            int textY = this.guiTop + SOUL_GRADE_Y + 3;
            drawFittedCenteredText(graphics, Component.literal(SOUL_GRADE_NAMES.get(i)), textX, textY, 14, 5, 0xFFFFFF, 1.0F);
        }

    }

    private void renderSoulGradeFill(GuiGraphics graphics, int width) {
        // Skips the blit for zero width, which is what an unowned soul or a level of 0 produces.
        if (width <= 0) {
            return;
        }
        int fillWidth = Mth.clamp(width, 0, SOUL_GRADE_BAR_W);
        graphics.blit(BACKGROUND, this.guiLeft + SOUL_GRADE_X, this.guiTop + SOUL_GRADE_Y + 1, SOUL_GRADE_BAR_U, SOUL_GRADE_BAR_V, fillWidth, SOUL_GRADE_BAR_H, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    private void renderQuests(GuiGraphics graphics, int mouseX, int mouseY) {
        // end is taken from the list built here, so a list that shrank still cannot be indexed
        // past its size; e.g. 6 quests with a start of 2 draw entries 2 to 5 in rows 0 to 3.
        List<QuestEntry> quests = selectedQuestEntries();
        int end = Math.min(this.questListStartIndex + QUEST_VISIBLE_ROWS, quests.size());
        if (quests.isEmpty()) {
            renderNoQuestsMessage(graphics);
            return;
        }

        int row = 0;
        // row advances in the loop header while i advances at the bottom of the body, so the two
        // stay offset by questListStartIndex.
        for(int i = this.questListStartIndex; i < end; ++row) {
            QuestEntry quest = quests.get(i);
            int x = this.guiLeft + QUEST_BAR_X;
            int y = this.guiTop + QUEST_BAR_Y + QUEST_BAR_STEP * row;
            boolean hovered = this.isMouseOver(mouseX, mouseY, x, y, QUEST_BAR_W, QUEST_BAR_H);
            graphics.blit(BACKGROUND, x, y, QUEST_BAR_U, QUEST_BAR_V, QUEST_BAR_W, QUEST_BAR_H, TEXTURE_WIDTH, TEXTURE_HEIGHT);

            String progress = quest.current() + "/" + quest.total();
            float textScale = 0.75F;
            // The progress text is drawn at 0.75 scale, so its measured width is scaled too, and
            // it is right-aligned 3 px inside the bar's right edge.
            int progressWidth = Math.round(this.font.width(progress) * textScale);
            int rightX = x + QUEST_BAR_W - 3 - progressWidth;
            int textY = y + 1;
            // 6 px is the 3 px left inset plus a 3 px gap before the progress text; the name is
            // clipped in the unscaled font units of trimToWidth, so 60 px at 0.75 allows 80.
            int nameWidth = Math.max(0, rightX - x - 6);
            // Green for a completed quest wins over the hover highlight.
            int nameColor = quest.completed() ? 0x88FF88 : (hovered ? 0xFFFFAA : 0xFFFFFF);
            int progressColor = quest.completed() ? 0x88FF88 : 0xDDDDDD;
            drawScaledText(graphics, Component.literal(trimToWidth(quest.name(), nameWidth, textScale)), x + 3, textY + 1, textScale, nameColor);
            drawScaledText(graphics, Component.literal(progress), rightX, textY + 1, textScale, progressColor);
            if (hovered) {
                this.setTooltipForNextRenderPass(quest.tooltip());
            }

            ++i;
        }

    }

    /**
     * Reached only when the quest list is empty, which selectedQuestEntries returns for a Supreme
     * soul, a missing store or a soul with no matching quests.
     */
    private void renderNoQuestsMessage(GuiGraphics graphics) {
        int x = this.guiLeft + QUEST_AREA_X;
        int y = this.guiTop + QUEST_AREA_Y;
        boolean supremeSoul = selectedSoulTier() == ElementalSoulTier.SUPREME;
        int color = 0xFF5555;
        boolean missingSoul = !selectedSoulOwned();
        if (supremeSoul) {
            int messageX = this.guiLeft + 92;
            int messageWidth = 114;
            drawFittedCenteredText(graphics, Component.literal("Supreme grade").withStyle(ChatFormatting.BOLD), messageX, y + 3, messageWidth, 9, 0xFFD700, 0.8F);
            drawFittedCenteredText(graphics, Component.literal("reached").withStyle(ChatFormatting.BOLD), messageX, y + 12, messageWidth, 9, 0xFFD700, 0.8F);
            drawFittedCenteredText(graphics, Component.literal("No further quests available"), messageX, y + 26, messageWidth, 8, 0xFFFFFF, 0.55F);
        } else {
            // Without the soul, the headline moves up 6 px to leave room for the second line.
            drawFittedCenteredText(graphics, Component.literal("No quests").withStyle(ChatFormatting.BOLD), x, y + (missingSoul ? 9 : 15), QUEST_AREA_W, 9, color, 1.0F);
            if (missingSoul) {
                drawFittedCenteredText(graphics, Component.literal("You don't have this elemental soul"), x + 4, y + 22, 119, 8, color, 0.55F);
            }

        }
    }

    private void renderQuestScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {
        // No knob at Supreme, matching the empty list that tier gets.
        if (selectedSoulTier() == ElementalSoulTier.SUPREME) {
            return;
        }
        int knobY = questScrollKnobY();
        boolean active = isScrollBarActive();
        // The hover sprite shows only while the bar is active and the knob is hovered or being
        // dragged.
        int u = active && (this.isMouseOver(mouseX, mouseY, this.guiLeft + QUEST_SCROLL_X, knobY, QUEST_SCROLL_W, QUEST_SCROLL_H) || this.questScrolling) ? QUEST_SCROLL_HOVER_U : QUEST_SCROLL_U;
        graphics.blit(BACKGROUND, this.guiLeft + QUEST_SCROLL_X, knobY, u, QUEST_SCROLL_V, QUEST_SCROLL_W, QUEST_SCROLL_H, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    private void renderProgress(GuiGraphics graphics, int mouseX, int mouseY) {
        ProgressState progress = progressState();
        int x = this.guiLeft + PROGRESS_X;
        int y = this.guiTop + PROGRESS_Y;
        // At 100% the full sprite is drawn at full width; otherwise fillPixels of the partial
        // sprite, e.g. 450/1000 gives 45% and ceil(74 * 0.45) = 34 px.
        if (progress.percent() >= 100) {
            graphics.blit(BACKGROUND, x, y, PROGRESS_FULL_U, PROGRESS_FULL_V, PROGRESS_W, PROGRESS_H, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        } else {
            graphics.blit(BACKGROUND, x, y, PROGRESS_U, PROGRESS_V, progress.fillPixels(), PROGRESS_H, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        }

        if (this.isMouseOver(mouseX, mouseY, x, y, PROGRESS_W, PROGRESS_H)) {
            // With no soul entry, progressState gives 0/1 at 0%, so the tooltip reads "0/1 (0%)".
            this.setTooltipForNextRenderPass(Component.literal("Mastery: " + TextUtil.formatNumber(progress.current()) + "/" + TextUtil.formatNumber(progress.max()) + " (" + progress.percent() + "%)"));
        }

    }

    private void renderElementGradeInfo(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.guiLeft + ELEMENT_GRADE_INFO_X;
        int y = this.guiTop + ELEMENT_GRADE_INFO_Y;
        boolean hovered = mouseOverElementGradeInfo(mouseX, mouseY);
        if (hovered) {
            graphics.fill(x, y, x + ELEMENT_GRADE_INFO_W, y + ELEMENT_GRADE_INFO_H, 0x55223344);
        }

        // The tier label comes from elementGradeInfoTier, not from the soul's real tier, so it
        // shows whatever the user browsed to.
        drawFittedCenteredText(graphics, Component.literal("Info").withStyle(ChatFormatting.BOLD), x + 2, y + 2, 30, 6, hovered ? 0xFFFFAA : 0xFFFFFF, 0.75F);
        drawFittedCenteredText(graphics, Component.literal("(" + tierName(elementGradeInfoTier.level()) + ")"), x + 2, y + 9, 30, 6, 0xD6C78F, 0.65F);
        if (hovered) {
            this.setTooltipForNextRenderPass(buildElementGradeInfoTooltip());
        }

    }

    /**
     * The tooltip starts as an empty literal, so the first appended line adds no leading newline;
     * each later call adds "\n" first, and empty strings leave blank separator lines.
     */
    private MutableComponent buildElementGradeInfoTooltip() {
        SoulTab soul = selectedSoul();
        // Passed through displayableElementGradeTier so that a tier of NONE still shows LESSER
        // perks.
        ElementalSoulTier viewedTier = displayableElementGradeTier(elementGradeInfoTier);
        ElementalSoulType type = soul.type();
        MutableComponent tooltip = Component.literal("");
        appendColoredTooltipLine(tooltip, smallCaps(titleElementName(type) + " - " + tierName(viewedTier.level()) + " Grade"), soul.color(), ChatFormatting.BOLD);
        appendTooltipLine(tooltip, "");
        appendTooltipLine(tooltip, smallCaps("Perks"), ChatFormatting.AQUA, ChatFormatting.BOLD);

        for (String line : elementGradePerkLines(type, viewedTier)) {
            appendTooltipLine(tooltip, "- " + smallCaps(line), ChatFormatting.WHITE);
        }

        appendTooltipLine(tooltip, "");
        appendTooltipLine(tooltip, smallCaps("Matchups"), ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD);
        appendTooltipLine(tooltip, smallCaps("Strong: " + matchupName(strongAgainst(type)) + " | Weak: " + matchupName(weaknessFor(type))), ChatFormatting.WHITE);
        appendTooltipLine(tooltip, smallCaps("Resists: " + resistanceText(type)), ChatFormatting.WHITE);
        appendTooltipLine(tooltip, "");
        appendTooltipLine(tooltip, smallCaps("Info"), ChatFormatting.YELLOW, ChatFormatting.BOLD);
        appendTooltipLine(tooltip, smallCaps("Mastery: " + TextUtil.formatNumber(viewedTier.maxMastery())), ChatFormatting.GRAY);
        appendTooltipLine(tooltip, smallCaps("Left Click: Next"), ChatFormatting.GREEN);
        appendTooltipLine(tooltip, smallCaps("Right Click: Previous"), ChatFormatting.RED);
        return tooltip;
    }

    /**
     * Battle souls take their own early-return path; every other type describes a damage boost
     * whose wording depends on the handler's boost mode, followed by melee, bypass, Haki and
     * Supreme-only lines. All numbers come from ElementalSoulCombatHandler.
     */
    private List<String> elementGradePerkLines(ElementalSoulType type, ElementalSoulTier tier) {
        List<String> lines = new ArrayList<>();
        if (type == ElementalSoulType.BATTLE) {
            lines.add("Battlewill damage x" + formatMultiplier(ElementalSoulCombatHandler.getBattleDamageMultiplier(tier)));
            if (!ElementalSoulCombatHandler.boostsPhysicalBattleMeleeHits()) {
                lines.add("Damage boost excludes direct physical melee hits");
            }

            lines.add("Element damage taken -50%");
            // SUPREME is tested first, so the atLeast(HIGH) branch only covers the lower tiers
            // that pass it.
            if (tier == ElementalSoulTier.SUPREME) {
                lines.add("Bypasses Battlewill Nullification");
            } else if (tier.atLeast(ElementalSoulTier.HIGH)) {
                lines.add("Bypasses Battlewill Resistance");
            }

            if (tier == ElementalSoulTier.GRAND) {
                lines.add("Battlewill aura cost -25%");
            } else if (tier == ElementalSoulTier.SUPREME) {
                lines.add("Battlewill aura cost -50%");
            }

            return lines;
        }

        String value = formatMultiplier(ElementalSoulCombatHandler.getDamageBoostValue(type, tier));
        // A switch expression over an enum without default must name every mode, so adding a boost
        // mode needs a case here before the code compiles.
        String perk = switch (ElementalSoulCombatHandler.getDamageBoostMode(type)) {
            case MULTIPLY_TOTAL -> elementName(type) + " damage x" + value + " after domination boosts";
            case ADD_TO_BASE -> elementName(type) + " damage adds " + value + "x base (stacks with domination)";
            case MINIMUM_BASE_MULTIPLIER -> elementName(type) + " damage at least " + value + "x base (no domination stacking)";
        };
        lines.add(perk);
        // The bonus fraction is scaled to a percent before formatting, e.g. 0.25 prints "+25%".
        lines.add("Melee hits +" + formatMultiplier(ElementalSoulCombatHandler.getPhysicalHitBonusFraction(type, tier) * 100.0F) + "% " + elementName(type) + " damage");
        // Supreme replaces the Resistance line with Nullification; the non-Battle types get
        // Resistance from MEDIUM, while Battle gets its version from HIGH.
        if (tier == ElementalSoulTier.SUPREME) {
            lines.add("Bypasses Nullification");
        } else if (tier.atLeast(ElementalSoulTier.MEDIUM)) {
            lines.add("Bypasses Resistance");
        }

        if (tier.atLeast(ElementalSoulTier.HIGH)) {
            lines.add(hakiPerkText(type));
        }

        if (tier == ElementalSoulTier.SUPREME) {
            lines.add("Matching skill cost -50%");
            lines.add("Ignores matching Magic Jamming");
        }

        return lines;
    }

    /**
     * Like the matchup switches below, this has no default, so a new ElementalSoulType needs a
     * case here or the code will not compile.
     */
    private String hakiPerkText(ElementalSoulType type) {
        return switch (type) {
            case FIRE -> "Haki ignites targets";
            case WATER -> "Haki drains target air";
            case WIND -> "Haki lifts targets";
            case EARTH -> "Haki slows targets";
            case SPATIAL -> "Haki orbits targets";
            case LIGHT -> "Haki paralyzes targets";
            case DARK -> "Haki blinds targets";
            case BATTLE -> "No Haki effect";
        };
    }

    /**
     * The five base elements form a cycle, Fire > Earth > Spatial > Wind > Water > Fire; Light and
     * Dark counter each other, and BATTLE returns null, which matchupName shows as "None".
     */
    private ElementalSoulType strongAgainst(ElementalSoulType type) {
        return switch (type) {
            case FIRE -> ElementalSoulType.EARTH;
            case WATER -> ElementalSoulType.FIRE;
            case WIND -> ElementalSoulType.WATER;
            case EARTH -> ElementalSoulType.SPATIAL;
            case SPATIAL -> ElementalSoulType.WIND;
            case LIGHT -> ElementalSoulType.DARK;
            case DARK -> ElementalSoulType.LIGHT;
            case BATTLE -> null;
        };
    }

    /**
     * For the five base elements this inverts strongAgainst: FIRE is weak to WATER because WATER
     * is strong against FIRE.
     */
    private ElementalSoulType weaknessFor(ElementalSoulType type) {
        return switch (type) {
            case FIRE -> ElementalSoulType.WATER;
            case WATER -> ElementalSoulType.WIND;
            case WIND -> ElementalSoulType.SPATIAL;
            case EARTH -> ElementalSoulType.FIRE;
            case SPATIAL -> ElementalSoulType.EARTH;
            case LIGHT -> ElementalSoulType.DARK;
            case DARK -> ElementalSoulType.LIGHT;
            case BATTLE -> null;
        };
    }

    /**
     * Returns the same element as strongAgainst for the five base types; Light, Dark and Battle
     * get null, shown as "None".
     */
    private ElementalSoulType resistanceFor(ElementalSoulType type) {
        return switch (type) {
            case FIRE -> ElementalSoulType.EARTH;
            case WATER -> ElementalSoulType.FIRE;
            case WIND -> ElementalSoulType.WATER;
            case EARTH -> ElementalSoulType.SPATIAL;
            case SPATIAL -> ElementalSoulType.WIND;
            case LIGHT, DARK, BATTLE -> null;
        };
    }

    private String resistanceText(ElementalSoulType type) {
        // Battle is special-cased here, since resistanceFor has no single element for it.
        if (type == ElementalSoulType.BATTLE) {
            return "All normal elements (0.5x taken)";
        } else {
            ElementalSoulType resistance = this.resistanceFor(type);
            return resistance == null ? "None" : elementName(resistance) + " (0.5x taken)";
        }
    }

    private String matchupName(ElementalSoulType type) {
        return type == null ? "None" : elementName(type);
    }

    private String titleElementName(ElementalSoulType type) {
        // Battle is titled "Battle" in the header but named "Battlewill" in perk lines through
        // elementName.
        return type == ElementalSoulType.BATTLE ? "Battle" : elementName(type);
    }

    private String elementName(ElementalSoulType type) {
        return type.isBattle() ? "Battlewill" : type.displayName();
    }

    /**
     * Whole values print with no decimals (2.0 → "2"). Others are rounded to two places and lose
     * trailing zeros and then a bare dot: 1.5 → "1.50" → "1.5", and 1.999 → "2.00" → "2." → "2".
     * Locale.ROOT keeps '.' as the decimal mark, which the regexes rely on.
     */
    private String formatMultiplier(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((int)value);
        } else {
            String text = String.format(Locale.ROOT, "%.2f", value);
            return text.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
    }

    private String smallCaps(String text) {
        return TextUtil.toSmallCaps(text);
    }

    private void appendColoredTooltipLine(MutableComponent tooltip, String line, int color, ChatFormatting... styles) {
        // getString() flattens everything appended so far, so only the very first line skips the
        // newline.
        if (!tooltip.getString().isEmpty()) {
            tooltip.append(Component.literal("\n"));
        }

        tooltip.append(Component.literal(line).withColor(color).withStyle(styles));
    }

    private void appendTooltipLine(MutableComponent tooltip, String line, ChatFormatting... styles) {
        if (!tooltip.getString().isEmpty()) {
            tooltip.append(Component.literal("\n"));
        }

        // An empty line appends only the newline, which leaves a blank line in the tooltip.
        if (!line.isEmpty()) {
            tooltip.append(Component.literal(line).withStyle(styles));
        }

    }

    /**
     * Order matters: the info box takes left and right clicks first, then left clicks try the
     * lock, the tabs and the scroll track in turn; anything left over goes to super, where the
     * widgets handle it.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (mouseOverElementGradeInfo(mouseX, mouseY)) {
            if (button == 0) {
                cycleElementGradeInfo(true);
                ScreenHelper.clicked();
                return true;
            }

            if (button == 1) {
                cycleElementGradeInfo(false);
                ScreenHelper.clicked();
                return true;
            }
        }

        if (button == 0) {
            // A click on the lock is consumed even when canLockCurrentSouls is false, so it never
            // reaches the widgets beneath it.
            if (mouseOverElementalSoulLock(mouseX, mouseY)) {
                if (this.canLockCurrentSouls()) {
                    ConfirmElementalSoulsPacket.sendToServer();
                    ScreenHelper.clicked();
                }

                return true;
            }

            for(int i = 0; i < SOUL_TABS.size(); ++i) {
                int x = this.guiLeft + BUTTON_X;
                int y = this.guiTop + BUTTON_Y + BUTTON_STEP * i;
                if (RenderHelper.mouseOver(mouseX, mouseY, x, x + BUTTON_W, y, y + BUTTON_H)) {
                    // Changing tab puts the quest list back at the top and points the info box at
                    // the new soul's own tier.
                    this.selectedSoulIndex = i;
                    resetQuestScroll();
                    resetElementGradeInfoTier();
                    ScreenHelper.clicked();
                    return true;
                }
            }

            // A press anywhere on the track starts a drag and jumps the knob to the cursor at
            // once.
            if (this.clickedScrollBar(mouseX, mouseY)) {
                updateQuestScrollFromMouse(mouseY);
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging only moves the list after a press on the track set questScrolling.
        return this.draggedScrollBar(mouseY) ? true : super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on every release, whatever the button, so a drag ends even if the release falls
        // outside the track.
        this.questScrolling = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // The wheel scrolls the quests over either the quest area or the scroll track; elsewhere
        // it goes to super.
        if (this.isMouseOver(mouseX, mouseY, this.guiLeft + QUEST_AREA_X, this.guiTop + QUEST_AREA_Y, QUEST_AREA_W, QUEST_AREA_H) || this.isMouseOver(mouseX, mouseY, this.guiLeft + QUEST_SCROLL_X, this.guiTop + QUEST_SCROLL_Y, QUEST_SCROLL_W, QUEST_SCROLL_TRACK_H)) {
            return this.scrolledScrollBar(deltaY);
        } else {
            return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
        }
    }

    public int getScrollBarX() {
        return this.guiLeft + QUEST_SCROLL_X;
    }

    public int getScrollBarY() {
        return this.guiTop + QUEST_SCROLL_Y;
    }

    public int getScrollBarTotalSpace() {
        return QUEST_SCROLL_TRACK_H;
    }

    /**
     * Rebuilt from storage on every call, so the size matches the current selection and the latest
     * quest data.
     */
    public int getScrollBarListSize() {
        return selectedQuestEntries().size();
    }

    public int getScrollBarRenderCount() {
        return QUEST_VISIBLE_ROWS;
    }

    public int getScrollBarWidth() {
        return QUEST_SCROLL_W;
    }

    public int getScrollBarHeight() {
        return QUEST_SCROLL_H;
    }

    public float getScrollOffset() {
        return this.questScrollOffset;
    }

    public boolean isScrolling() {
        return this.questScrolling;
    }

    public void setListStartIndex(int value) {
        // Clamp the index first, then derive the knob offset from it: with 10 quests the maximum
        // is 6, so an index of 3 gives an offset of 0.5; when everything fits, the offset is 0.
        this.questListStartIndex = Mth.clamp(value, 0, maxQuestStartIndex());
        this.questScrollOffset = maxQuestStartIndex() == 0 ? 0.0F : (float)this.questListStartIndex / maxQuestStartIndex();
    }

    public void setScrolling(boolean value) {
        this.questScrolling = value;
    }

    public void setScrollOffset(float value) {
        // The reverse mapping: with a maximum of 6, an offset of 0.4 gives round(2.4) = 2. The
        // offset itself is not snapped, so the knob follows the mouse smoothly while the list
        // moves in whole rows.
        this.questScrollOffset = Mth.clamp(value, 0.0F, 1.0F);
        this.questListStartIndex = Math.round(this.questScrollOffset * maxQuestStartIndex());
    }

    public boolean clickedScrollBar(double mouseX, double mouseY) {
        if (!this.isScrollBarActive()) {
            this.questScrolling = false;
            return false;
        } else {
            // The hit area is the whole 5x37 track, not just the knob.
            boolean hovered = RenderHelper.mouseOver(mouseX, mouseY, this.guiLeft + QUEST_SCROLL_X, this.guiLeft + QUEST_SCROLL_X + QUEST_SCROLL_W, this.guiTop + QUEST_SCROLL_Y, this.guiTop + QUEST_SCROLL_Y + QUEST_SCROLL_TRACK_H);
            this.questScrolling = hovered;
            return hovered;
        }
    }

    public boolean draggedScrollBar(double mouseY) {
        if (this.questScrolling && this.isScrollBarActive()) {
            updateQuestScrollFromMouse(mouseY);
            return true;
        } else {
            return false;
        }
    }

    public boolean scrolledScrollBar(double deltaY) {
        if (!this.isScrollBarActive()) {
            return false;
        } else {
            // Each wheel event moves one row whatever its magnitude; a negative deltaY, a wheel
            // turn toward the user, shows later quests.
            int direction = deltaY < 0.0 ? 1 : -1;
            this.setListStartIndex(this.questListStartIndex + direction);
            return true;
        }
    }

    private STExtrasElementalSoulStorage elementalStorage() {
        // May return null; every caller here treats null as "no soul data".
        return STExtarsStorage.clientElementalSouls();
    }

    private STExtrasQuestStorage questStorage() {
        return STExtarsStorage.Client.quests();
    }

    private SoulTab selectedSoul() {
        // The clamp keeps the lookup inside SOUL_TABS even before normalizeSelectedSoul runs.
        return SOUL_TABS.get(Mth.clamp(this.selectedSoulIndex, 0, SOUL_TABS.size() - 1));
    }

    private Optional<ElementalSoulEntry> selectedEntry() {
        STExtrasElementalSoulStorage storage = this.elementalStorage();
        if (storage == null) {
            return Optional.empty();
        } else {
            return storage.getElementalSoul(selectedSoul().type());
        }
    }

    private ElementalSoulTier selectedSoulTier() {
        // NONE when there is no storage or the soul is not owned.
        return selectedEntry().map(ElementalSoulEntry::getTier).orElse(ElementalSoulTier.NONE);
    }

    private boolean selectedSoulOwned() {
        return selectedEntry().isPresent();
    }

    private void resetElementGradeInfoTier() {
        // Records the soul type and its displayable tier, so later syncs compare against this soul
        // and the browsed tier starts at the real tier.
        this.elementGradeInfoSoulType = selectedSoul().type();
        this.lastKnownSelectedSoulTier = displayableElementGradeTier(selectedSoulTier());
        this.elementGradeInfoTier = this.lastKnownSelectedSoulTier;
        this.elementGradeInfoManuallyChanged = false;
    }

    private void syncElementGradeInfoTier() {
        // Runs every frame. Example: the user browsed to Grand while the soul is Medium; when the
        // soul later becomes High, lastKnownSelectedSoulTier updates but the box stays on Grand,
        // because the manual flag is set.
        ElementalSoulType currentType = selectedSoul().type();
        ElementalSoulTier currentTier = displayableElementGradeTier(selectedSoulTier());
        if (this.elementGradeInfoSoulType != currentType) {
            resetElementGradeInfoTier();
        } else {
            if (this.lastKnownSelectedSoulTier != currentTier) {
                this.lastKnownSelectedSoulTier = currentTier;
                // Follow the soul's tier only while the user hasn't browsed tiers manually
                if (!this.elementGradeInfoManuallyChanged) {
                    this.elementGradeInfoTier = currentTier;
                }
            }

        }
    }

    private ElementalSoulTier displayableElementGradeTier(ElementalSoulTier tier) {
        // Maps null and NONE to LESSER, so the info box and tooltip always have a real tier's
        // perks to show.
        return tier != null && tier != ElementalSoulTier.NONE ? tier : ElementalSoulTier.LESSER;
    }

    private void selectInitialSoul() {
        // Picks the first owned soul in SOUL_TABS order, falling back to tab 0 when storage is
        // missing or no soul is owned.
        STExtrasElementalSoulStorage storage = this.elementalStorage();
        if (storage != null) {
            for(int i = 0; i < SOUL_TABS.size(); ++i) {
                if (storage.hasElementalSoul(SOUL_TABS.get(i).type())) {
                    this.selectedSoulIndex = i;
                    resetQuestScroll();
                    resetElementGradeInfoTier();
                    return;
                }
            }
        }

        this.selectedSoulIndex = 0;
        resetQuestScroll();
        resetElementGradeInfoTier();
    }

    private void normalizeSelectedSoul() {
        // Resets scroll and info tier only when the index really moves, so a valid selection keeps
        // its scroll position across frames.
        int normalizedIndex = Mth.clamp(this.selectedSoulIndex, 0, SOUL_TABS.size() - 1);
        if (this.selectedSoulIndex != normalizedIndex) {
            this.selectedSoulIndex = normalizedIndex;
            resetQuestScroll();
            resetElementGradeInfoTier();
        }

    }

    private boolean canLockCurrentSouls() {
        STExtrasElementalSoulStorage storage = this.elementalStorage();
        // Locking needs at least one soul and a storage not yet confirmed.
        return storage != null && storage.hasElementalSouls() && !storage.isConfirmed();
    }

    private boolean isElementalSoulsLocked() {
        STExtrasElementalSoulStorage storage = this.elementalStorage();
        return storage != null && storage.isConfirmed();
    }

    private List<QuestEntry> selectedQuestEntries() {
        // Supreme souls list no quests, which also hides the scroll bar and shows the "Supreme
        // grade reached" message.
        if (selectedSoulTier() == ElementalSoulTier.SUPREME) {
            return List.of();
        }
        STExtrasQuestStorage store = this.questStorage();
        if (store == null) {
            return List.of();
        } else {
            // Active IDs come first, then completed ones, each sorted by ID text; the
            // LinkedHashSet keeps that order and drops repeats, so an ID in both sets keeps its
            // active position but is shown as done.
            Set<ResourceLocation> active = sortedIds(store.active(QuestCategory.ELEMENTAL_SOULS));
            Set<ResourceLocation> completed = sortedIds(store.completed(QuestCategory.ELEMENTAL_SOULS));
            LinkedHashSet<ResourceLocation> ids = new LinkedHashSet<>();
            ids.addAll(active);
            ids.addAll(completed);
            List<QuestEntry> entries = new ArrayList<>();
            ElementalSoulType selectedType = selectedSoul().type();

            for (ResourceLocation id : ids) {
                QuestDefinition quest = QuestRegistry.INSTANCE.byIdClient(id);
                // Registry lookups that fail, and quests of another category or another element,
                // are skipped.
                if (quest != null && quest.category == QuestCategory.ELEMENTAL_SOULS && quest.elementType == selectedType) {
                    boolean done = completed.contains(id);
                    // total is at least 1, so an amount of 0, or a quest needing no amount, shows
                    // as x/1.
                    int total = quest.noAmountRequired() ? 1 : Math.max(1, quest.amount);
                    // A completed quest shows full progress whatever is stored; otherwise the
                    // stored progress is clamped to 0..total.
                    int current = done ? total : Mth.clamp(store.getProgress(id), 0, total);
                    entries.add(new QuestEntry(id, quest, current, total, done));
                }
            }

            return entries;
        }
    }

    private Set<ResourceLocation> sortedIds(Set<ResourceLocation> ids) {
        // Null and empty sets both become an empty immutable set; otherwise IDs are ordered by
        // their "namespace:path" text.
        if (ids != null && !ids.isEmpty()) {
            List<ResourceLocation> sorted = ids.stream().sorted(Comparator.comparing(ResourceLocation::toString)).toList();
            return new LinkedHashSet<>(sorted);
        } else {
            return Set.of();
        }
    }

    private ProgressState progressState() {
        Optional<ElementalSoulEntry> optionalEntry = selectedEntry();
        if (optionalEntry.isEmpty()) {
            return new ProgressState(0, 0, 0, 1);
        } else {
            ElementalSoulEntry entry = optionalEntry.get();
            // max is at least 1 so the percent never divides by zero; e.g. 2 of 3 gives
            // round(66.67) = 67%.
            int max = Math.max(1, entry.getMaxMastery());
            int current = Mth.clamp(entry.getMastery(), 0, max);
            int percent = Mth.clamp(Math.round((float)current / max * 100.0F), 0, 100);
            return new ProgressState(percent, Mth.ceil(PROGRESS_W * (percent / 100.0F)), current, max);
        }
    }

    private int levelToSoulGradeFillWidth(int level) {
        // Level 6 fills ceil(129 * 6/6) = 129 px, the whole bar; out-of-range levels are clamped
        // to 0..6 first.
        int clampedLevel = Mth.clamp(level, 0, SOUL_GRADE_COUNT);
        return Mth.ceil(SOUL_GRADE_BAR_W * ((float)clampedLevel / SOUL_GRADE_COUNT));
    }

    private String tierName(int level) {
        // Levels of 0 or below read "Lesser", and levels above 6 read "Supreme".
        return SOUL_GRADE_NAMES.get(Mth.clamp(level - 1, 0, SOUL_GRADE_NAMES.size() - 1));
    }

    // Maps the mouse position on the track (37px track minus 9px knob) to a 0..1 offset
    private void updateQuestScrollFromMouse(double mouseY) {
        // Subtracting 4.5, half the knob, centres the knob on the cursor: a cursor 18.5 px down
        // the track gives (18.5 - 4.5) / 28 = 0.5. setScrollOffset clamps the result to 0..1.
        float offset = (float)((mouseY - (this.guiTop + QUEST_SCROLL_Y) - 4.5) / 28.0);
        this.setScrollOffset(offset);
    }

    private int questScrollKnobY() {
        // Offset 0 puts the knob at the top of the track and 1 puts it 28 px lower, at the track's
        // last knob position.
        return this.guiTop + QUEST_SCROLL_Y + Math.round(28.0F * this.questScrollOffset);
    }

    /**
     * E.g. six quests with four visible rows give a maximum start index of 2.
     */
    private int maxQuestStartIndex() {
        // The result is never negative, so an empty list gives 0.
        return Math.max(0, selectedQuestEntries().size() - QUEST_VISIBLE_ROWS);
    }

    private void resetQuestScroll() {
        // Also stops any drag, so a tab switch mid-drag does not carry the drag over to the new
        // list.
        this.questListStartIndex = 0;
        this.questScrollOffset = 0.0F;
        this.questScrolling = false;
    }

    private void clampQuestScroll() {
        // Re-applying the current index clamps it to the current list and recomputes the knob
        // offset from it.
        this.setListStartIndex(this.questListStartIndex);
    }

    private boolean mouseOverElementalSoulLock(double mouseX, double mouseY) {
        // Needs the soul to be owned, because the lock icon is only drawn then.
        return this.selectedSoulOwned() && this.isMouseOver(mouseX, mouseY, this.guiLeft + LOCK_ICON_X, this.guiTop + LOCK_ICON_Y, LOCK_ICON_W, LOCK_ICON_H);
    }

    private boolean mouseOverElementGradeInfo(double mouseX, double mouseY) {
        return this.isMouseOver(mouseX, mouseY, this.guiLeft + ELEMENT_GRADE_INFO_X, this.guiTop + ELEMENT_GRADE_INFO_Y, ELEMENT_GRADE_INFO_W, ELEMENT_GRADE_INFO_H);
    }

    private void cycleElementGradeInfo(boolean forward) {
        // Relies on ElementalSoulTier's nextTier and previousTier; a NONE result becomes LESSER,
        // and the manual flag stops later syncs from overriding the choice.
        ElementalSoulTier next = forward ? this.elementGradeInfoTier.nextTier() : this.elementGradeInfoTier.previousTier();
        this.elementGradeInfoTier = next == ElementalSoulTier.NONE ? ElementalSoulTier.LESSER : next;
        this.elementGradeInfoManuallyChanged = true;
    }

    private String trimToWidth(String text, int maxWidth) {
        // Widths here are in unscaled font units. Characters are dropped from the end one at a
        // time until the rest plus "..." fits; if nothing fits, only "..." is returned.
        if (this.font.width(text) <= maxWidth) {
            return text;
        } else {
            String ellipsis = "...";
            int allowed = Math.max(0, maxWidth - this.font.width(ellipsis));

            String trimmed;
            for(trimmed = text; !trimmed.isEmpty() && this.font.width(trimmed) > allowed; trimmed = trimmed.substring(0, trimmed.length() - 1)) {
            }

            return trimmed + ellipsis;
        }
    }

    private String trimToWidth(String text, int maxWidth, float scale) {
        // Converts an on-screen width into unscaled units, e.g. 60 px at 0.75 scale allows 80
        // units of text.
        int scaledMaxWidth = Math.max(0, Math.round(maxWidth / scale));
        return this.trimToWidth(text, scaledMaxWidth);
    }

    private void drawScaledText(GuiGraphics graphics, Component text, int x, int y, float scale, int color) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(this.font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * Scale is the smallest of maxScale, width/textWidth and height/lineHeight, and the text is
     * centred in the box. E.g. 60-unit text in a 30x6 box at max 0.75 with the vanilla 9 px line:
     * min(0.75, 0.5, 0.667) = 0.5. Empty text returns early, before the division by zero.
     */
    private void drawFittedCenteredText(GuiGraphics graphics, Component text, int x, int y, int width, int height, int color, float maxScale) {
        int textWidth = this.font.width(text);
        if (textWidth <= 0) {
            return;
        }

        float scale = Math.min(maxScale, Math.min((float)width / textWidth, (float)height / this.font.lineHeight));
        float textX = x + (width - textWidth * scale) / 2.0F;
        float textY = y + (height - this.font.lineHeight * scale) / 2.0F + 0.5F;
        graphics.pose().pushPose();
        graphics.pose().translate(textX, textY, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(this.font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * Like drawFittedCenteredText but left-aligned, with a dark brown copy offset by (1,1) under
     * the coloured text, which also draws its own shadow.
     */
    private void drawFittedLeft3DText(GuiGraphics graphics, Component text, int x, int y, int width, int height, int color, float maxScale) {
        int textWidth = this.font.width(text);
        if (textWidth <= 0) {
            return;
        }

        float scale = Math.min(maxScale, Math.min((float)width / textWidth, (float)height / this.font.lineHeight));
        float textY = y + (height - this.font.lineHeight * scale) / 2.0F + 0.5F;
        graphics.pose().pushPose();
        graphics.pose().translate(x, textY, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(this.font, text, 1, 1, 0x3A2414, false);
        graphics.drawString(this.font, text, 0, 0, color, true);
        graphics.pose().popPose();
    }

    private boolean isMouseOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Converts x/y/width/height into the (x1, x2, y1, y2) order that RenderHelper.mouseOver
        // takes.
        return RenderHelper.mouseOver(mouseX, mouseY, x, x + width, y, y + height);
    }

    /**
     * The tab's display name and colour come from its ElementalSoulType; only the icon location is
     * stored.
     */
    private record SoulTab(ElementalSoulType type, ResourceLocation icon) {
        private SoulTab(ElementalSoulType type, String iconPath) {
            this(type, ResourceLocation.fromNamespaceAndPath("tensura", "textures/skill/extra/" + iconPath + ".png"));
        }

        private SoulTab(ElementalSoulType type, String namespace, String category, String iconPath) {
            this(type, ResourceLocation.fromNamespaceAndPath(namespace, "textures/skill/" + category + "/" + iconPath + ".png"));
        }

        private String name() {
            return this.type.soulName();
        }

        private int color() {
            return this.type.soulColor();
        }
    }

    /**
     * percent is 0..100, fillPixels is the partial bar width, and current/max are the mastery
     * values shown in the tooltip.
     */
    private record ProgressState(int percent, int fillPixels, int current, int max) {
    }

    private record QuestEntry(ResourceLocation id, QuestDefinition quest, int current, int total, boolean completed) {
        private String name() {
            // A null or blank quest name falls back to the quest's ID text.
            return this.quest.name != null && !this.quest.name.isBlank() ? this.quest.name : this.id.toString();
        }

        private Component tooltip() {
            // Shift is read each time the tooltip is built, so holding it changes the hovered
            // tooltip from one frame to the next.
            return STPrestigeQuestFormatter.buildQuestTooltip(this.quest, this.id, this.completed, this.current, this.total, !this.quest.noAmountRequired(), null, 0, Screen.hasShiftDown());
        }
    }
}

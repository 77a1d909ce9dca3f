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
import java.util.Objects;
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

public class ElementalScreen extends SimpleScreen implements IScrollBar {
    public static final Component TITLE = Component.literal("Elemental Souls");
    public static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/elemental_souls/elemental_souls.png");
    private static final ResourceLocation LOCK = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/skill/lock/skill_lock_lock.png");
    private static final ResourceLocation PRESTIGE_WIDGET = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/st_prestige_tab.png");

    private static final int TEXTURE_WIDTH = 256;
    private static final int TEXTURE_HEIGHT = 256;

    private static final int PRESTIGE_WIDGET_X = 202;
    private static final int PRESTIGE_WIDGET_Y = 2;
    private static final int PRESTIGE_WIDGET_W = 24;
    private static final int PRESTIGE_WIDGET_H = 21;

    private static final int BUTTON_X = 8;
    private static final int BUTTON_Y = 40;
    private static final int BUTTON_W = 67;
    private static final int BUTTON_H = 13;
    private static final int BUTTON_STEP = 15;
    private static final int OVERLAY_U = 0;
    private static final int OVERLAY_V = 164;

    private static final int SELECTED_ICON_X = 90;
    private static final int SELECTED_ICON_Y = 33;
    private static final int SELECTED_ICON_SIZE = 16;
    private static final int SELECTED_ICON_RENDER_SIZE = 17;
    private static final int SELECTED_TEXT_X = 115;
    private static final int SELECTED_TEXT_Y = 37;
    private static final int SELECTED_TEXT_W = 68;
    private static final int SELECTED_TEXT_H = 9;

    private static final int LOCK_ICON_X = 199;
    private static final int LOCK_ICON_Y = 33;
    private static final int LOCK_ICON_SOURCE_W = 16;
    private static final int LOCK_ICON_SOURCE_H = 20;
    private static final int LOCK_ICON_W = 12;
    private static final int LOCK_ICON_H = 15;
    private static final int LOCK_TEXTURE_H = 40;

    private static final int SOUL_GRADE_X = 91;
    private static final int SOUL_GRADE_Y = 54;
    private static final int SOUL_GRADE_W = 130;
    private static final int SOUL_GRADE_H = 11;
    private static final int SOUL_GRADE_BAR_W = 129;
    private static final int SOUL_GRADE_BAR_H = 10;
    private static final int SOUL_GRADE_BAR_U = 0;
    private static final int SOUL_GRADE_BAR_V = 179;
    private static final int SOUL_GRADE_COUNT = 6;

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

    private static final int QUEST_SCROLL_X = 212;
    private static final int QUEST_SCROLL_Y = 90;
    private static final int QUEST_SCROLL_W = 5;
    private static final int QUEST_SCROLL_H = 9;
    private static final int QUEST_SCROLL_TRACK_H = 37;
    private static final int QUEST_SCROLL_U = 0;
    private static final int QUEST_SCROLL_HOVER_U = 5;
    private static final int QUEST_SCROLL_V = 214;

    private static final int PROGRESS_X = 138;
    private static final int PROGRESS_Y = 143;
    private static final int PROGRESS_W = 74;
    private static final int PROGRESS_H = 6;
    private static final int PROGRESS_FULL_U = 0;
    private static final int PROGRESS_FULL_V = 190;
    private static final int PROGRESS_U = 0;
    private static final int PROGRESS_V = 197;

    private static final int ELEMENT_GRADE_INFO_X = 90;
    private static final int ELEMENT_GRADE_INFO_Y = 137;
    private static final int ELEMENT_GRADE_INFO_W = 34;
    private static final int ELEMENT_GRADE_INFO_H = 17;

    /**
     * The list order sets button order, the click rows, and which owned soul selectInitialSoul
     * picks first. The three-string form points at icons outside the tensura extra skill folder.
     */
    private static final List<SoulTab> SOUL_TABS = List.of(new SoulTab(ElementalSoulType.EARTH, "earth_domination"), new SoulTab(ElementalSoulType.WIND, "wind_domination"), new SoulTab(ElementalSoulType.WATER, "water_domination"), new SoulTab(ElementalSoulType.FIRE, "flame_domination"), new SoulTab(ElementalSoulType.SPATIAL, "spatial_domination"), new SoulTab(ElementalSoulType.LIGHT, "stextras", "extra", "light_domination"), new SoulTab(ElementalSoulType.DARK, "stextras", "extra", "darkness_domination"), new SoulTab(ElementalSoulType.BATTLE, "tensura", "unique", "divine_berserker"));
    /**
     * The order must follow tier levels 1 to 6, and the size must stay equal to SOUL_GRADE_COUNT,
     * because tierName and the grade bar index into this list by level.
     */
    private static final List<String> SOUL_GRADE_NAMES = List.of("Lesser", "Medium", "High", "Greater", "Grand", "Supreme");

    private int selectedSoulIndex;
    private int questListStartIndex;
    private float questScrollOffset;
    private boolean questScrolling;
    private ElementalSoulTier elementGradeInfoTier = ElementalSoulTier.LESSER;
    private ElementalSoulType elementGradeInfoSoulType;
    private ElementalSoulTier lastKnownSelectedSoulTier = ElementalSoulTier.NONE;
    private boolean elementGradeInfoManuallyChanged;

    public ElementalScreen() {
        // 162 is the height of the panel area inside the 256x256 background texture.
        super(TITLE, TEXTURE_WIDTH, 162);
        this.shouldRenderWidgets = false;
        this.shouldFade = false;
    }

    @Override
    protected void init() {
        super.init();
        RenderHelper.cancelFadeScreen();
        // This is sent on every init, which includes re-inits of the same screen.
        OpenElementalScreenPacket.sendToServer();
        List<SimpleButton> tabs = ScreenHelper.getMenuTabs(-5, this.guiLeft, this.guiTop);
        tabs.forEach((tab) -> {
            SimpleButton button = (SimpleButton)this.addRenderableWidget(tab);
        });
        SimpleButton returnButton = new SimpleButton(this.guiLeft + 5, this.guiTop + 28, 18, 10, null, null, Component.translatable("tooltip.tensura.return"), (self) -> {
            ScreenHelper.openScreen(4);
            RenderHelper.cancelFadeScreen();
            ScreenHelper.clicked();
        });
        SimpleButton prestigeButton = new SimpleButton(this.guiLeft + PRESTIGE_WIDGET_X, this.guiTop + 2, PRESTIGE_WIDGET_W, PRESTIGE_WIDGET_H, PRESTIGE_WIDGET, null, Component.translatable("stextras.prestige_tab"), (self) -> {
            ScreenHelper.clicked(SoundEvents.UI_BUTTON_CLICK, () -> ScreenHelper.openScreen(-5));
        });
        this.addRenderableWidget(returnButton);
        this.addRenderableWidget(prestigeButton);
        // The selection runs before clampQuestScroll, so the scroll is clamped against the chosen
        // soul's quests.
        selectInitialSoul();
        clampQuestScroll();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(BACKGROUND, this.guiLeft, this.guiTop, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 256, 256);
        super.renderWidgets(graphics, mouseX, mouseY, partialTick);
        ScreenHelper.renderTabIcon(graphics,this,4,this.guiLeft,this.guiTop,mouseX,mouseY);
        // These three steps run every frame before anything is drawn. The owned souls and quest
        // lists can change while the screen is open, so the index, the info tier and the scroll
        // position are repaired first.
        normalizeSelectedSoul();
        syncElementGradeInfoTier();
        // The quest count can shrink between frames. Re-clamping keeps questListStartIndex within
        // the current list before renderQuests indexes into it.
        clampQuestScroll();
        renderSoulButtons(graphics, mouseX, mouseY);
        renderSelectedSoul(graphics, mouseX, mouseY);
        renderSoulGrade(graphics, mouseX, mouseY);
        renderQuests(graphics, mouseX, mouseY);
        renderQuestScrollBar(graphics, mouseX, mouseY);
        renderProgress(graphics, mouseX, mouseY);
        renderElementGradeInfo(graphics, mouseX, mouseY);
    }

    private void renderSoulButtons(GuiGraphics graphics, int mouseX, int mouseY) {
        STExtrasElementalSoulStorage storage = elementalStorage();

        for(int i = 0; i < SOUL_TABS.size(); ++i) {
            SoulTab tab = SOUL_TABS.get(i);
            int x = this.guiLeft + 8;
            int y = this.guiTop + 40 + 15 * i;
            boolean owned = storage != null && storage.hasElementalSoul(tab.type());
            boolean mouseOver = this.isMouseOver((double)mouseX, (double)mouseY, x, y, 67, 13);
            boolean hovered = mouseOver;
            // The darker overlay is only drawn on rows that are neither selected nor hovered.
            if (i != this.selectedSoulIndex && !hovered) {
                graphics.blit(BACKGROUND, x, y, 0.0F, 164.0F, 67, 13, 256, 256);
            }

            // Unowned souls are greyed unless hovered or selected.
            int color = !owned && !hovered && i != this.selectedSoulIndex ? 7829367 : tab.color();
            drawFittedCenteredText(graphics, Component.literal(tab.name()), x, y + 1, 67, 13, color, 1.0F);
            if (mouseOver) {
                this.setTooltipForNextRenderPass(Component.literal(tab.name()));
            }
        }

    }

    private void renderSelectedSoul(GuiGraphics graphics, int mouseX, int mouseY) {
        SoulTab selected = selectedSoul();
        graphics.pose().pushPose();
        graphics.pose().translate((float)(this.guiLeft + 90), (float)(this.guiTop + 33), 0.0F);
        // Scales the 16px icon to the 17px slot: 16 * 1.0625 = 17.
        float iconScale = 1.0625F;
        graphics.pose().scale(iconScale, iconScale, 1.0F);
        graphics.blit(selected.icon(), 0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.pose().popPose();
        drawFittedLeft3DText(graphics, Component.literal(selected.name()).withStyle(ChatFormatting.BOLD), this.guiLeft + 115, this.guiTop + 37, 68, 9, selected.color(), 1.0F);
        // The lock is shown only for an owned soul, matching mouseOverElementalSoulLock.
        if (selectedSoulOwned()) {
            renderElementalSoulLock(graphics, mouseX, mouseY);
        }

    }

    private void renderElementalSoulLock(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean locked = isElementalSoulsLocked();
        int x = this.guiLeft + 199;
        int y = this.guiTop + 33;
        float lockScale = 0.75F;
        graphics.pose().pushPose();
        graphics.pose().translate((float)x, (float)y, 0.0F);
        // Scales the 16x20 sprite to 12x15, the same size as the hover box below.
        graphics.pose().scale(lockScale, lockScale, 1.0F);
        // The lock texture is 40px tall: the unlocked sprite is at v = 0 and the locked one at v =
        // 20.
        graphics.blit(LOCK, 0, 0, 0.0F, (float)(locked ? 20 : 0), 16, 20, 16, 40);
        graphics.pose().popPose();
        if (this.isMouseOver((double)mouseX, (double)mouseY, x, y, 12, 15)) {
            this.setTooltipForNextRenderPass(Component.literal(locked ? "Elemental Souls are locked. Use an Elemental Reset Scroll to unlock them." : "Lock Elemental Souls."));
        }

    }

    private void renderSoulGrade(GuiGraphics graphics, int mouseX, int mouseY) {
        ElementalSoulTier selectedTier = selectedSoulTier();
        int selectedTierLevel = selectedTier.level();
        int completedWidth = levelToSoulGradeFillWidth(selectedTierLevel);
        renderSoulGradeFill(graphics, completedWidth);
        if (this.isMouseOver((double)mouseX, (double)mouseY, this.guiLeft + 91, this.guiTop + 54, 130, 11)) {
            int previewWidth = Mth.clamp(mouseX - (this.guiLeft + 91), 0, 129);
            // Maps the hover position to a tier from 1 to 6. Example: 50px gives 50 / 129 * 6 =
            // 2.33, which rounds up to tier 3. The max keeps the far-left edge at tier 1 instead
            // of 0.
            int previewLevel = Math.max(1, Mth.ceil((float)previewWidth / (float)129 * (float)SOUL_GRADE_COUNT));
            // The preview fill is only drawn when it extends past the owned fill, so it never
            // hides progress.
            if (previewWidth > completedWidth) {
                renderSoulGradeFill(graphics, previewWidth);
            }

            String currentTierName = tierName(selectedTierLevel);
            String previewTierName = tierName(previewLevel);
            String tooltip = selectedSoul().name() + " Tier " + selectedTierLevel + " - " + currentTierName;
            if (previewLevel > selectedTierLevel) {
                tooltip = tooltip + "\nPreview: Tier " + previewLevel + " - " + previewTierName;
            }

            this.setTooltipForNextRenderPass(Component.literal(tooltip));
        }

        for(int i = 0; i < SOUL_GRADE_NAMES.size(); ++i) {
            // The labels sit in 22px boxes, starting 3px inside each box.
            int boxX = this.guiLeft + 91 + 22 * i;
            int textX = boxX + 3;
            int textY = this.guiTop + 54 + 3;
            drawFittedCenteredText(graphics, Component.literal(SOUL_GRADE_NAMES.get(i)), textX, textY, 14, 5, 16777215, 1.0F);
        }

    }

    private void renderSoulGradeFill(GuiGraphics graphics, int width) {
        if (width <= 0) {
            return;
        }
        int fillWidth = Mth.clamp(width, 0, 129);
        graphics.blit(BACKGROUND, this.guiLeft + 91, this.guiTop + 54 + 1, 0.0F, 179.0F, fillWidth, 10, 256, 256);
    }

    private void renderQuests(GuiGraphics graphics, int mouseX, int mouseY) {
        List<QuestEntry> quests = selectedQuestEntries();
        // The end index is capped by the list size, so a start index near the end draws fewer than
        // four rows.
        int end = Math.min(this.questListStartIndex + QUEST_VISIBLE_ROWS, quests.size());
        if (quests.isEmpty()) {
            renderNoQuestsMessage(graphics);
            return;
        }

        int row = 0;
        // The row counter advances in the loop header and the list index at the bottom of the
        // loop, so both step once per drawn quest.
        for(int i = this.questListStartIndex; i < end; ++row) {
            QuestEntry quest = quests.get(i);
            int x = this.guiLeft + 92;
            int y = this.guiTop + 89 + 10 * row;
            boolean hovered = this.isMouseOver((double)mouseX, (double)mouseY, x, y, 118, 9);
            graphics.blit(BACKGROUND, x, y, 0.0F, 204.0F, 118, 9, 256, 256);

            String progress = quest.current() + "/" + quest.total();
            float textScale = 0.75F;
            int progressWidth = Math.round((float)this.font.width(progress) * textScale);
            int rightX = x + 118 - 3 - progressWidth;
            int textY = y + 1;
            // Leaves 3px at the left edge and 3px before the progress text for the name.
            int nameWidth = Math.max(0, rightX - x - 6);
            int nameColor = quest.completed() ? 8978312 : (hovered ? 16777130 : 16777215);
            int progressColor = quest.completed() ? 8978312 : 14540253;
            drawScaledText(graphics, Component.literal(trimToWidth(quest.name(), nameWidth, textScale)), x + 3, textY + 1, textScale, nameColor);
            drawScaledText(graphics, Component.literal(progress), rightX, textY + 1, textScale, progressColor);
            if (hovered) {
                this.setTooltipForNextRenderPass(quest.tooltip());
            }

            ++i;
        }

    }

    private void renderNoQuestsMessage(GuiGraphics graphics) {
        int x = this.guiLeft + 91;
        int y = this.guiTop + 88;
        boolean supremeSoul = selectedSoulTier() == ElementalSoulTier.SUPREME;
        int color = 16733525;
        boolean missingSoul = !selectedSoulOwned();
        if (supremeSoul) {
            int messageX = this.guiLeft + 92;
            int messageWidth = 114;
            drawFittedCenteredText(graphics, Component.literal("Supreme grade").withStyle(ChatFormatting.BOLD), messageX, y + 3, messageWidth, 9, 16766720, 0.8F);
            drawFittedCenteredText(graphics, Component.literal("reached").withStyle(ChatFormatting.BOLD), messageX, y + 12, messageWidth, 9, 16766720, 0.8F);
            drawFittedCenteredText(graphics, Component.literal("No further quests available"), messageX, y + 26, messageWidth, 8, 16777215, 0.55F);
        } else {
            // The heading moves up to make room for the second line when the soul is missing.
            drawFittedCenteredText(graphics, Component.literal("No quests").withStyle(ChatFormatting.BOLD), x, y + (missingSoul ? 9 : 15), 127, 9, color, 1.0F);
            if (missingSoul) {
                drawFittedCenteredText(graphics, Component.literal("You don't have this elemental soul"), x + 4, y + 22, 119, 8, color, 0.55F);
            }

        }
    }

    private void renderQuestScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {
        // The knob is hidden at Supreme, where the quest list is always empty.
        if (selectedSoulTier() == ElementalSoulTier.SUPREME) {
            return;
        }
        int knobY = questScrollKnobY();
        boolean active = isScrollBarActive();
        // The hover sprite only shows while scrolling is possible.
        int u = active && (this.isMouseOver((double)mouseX, (double)mouseY, this.guiLeft + 212, knobY, 5, 9) || this.questScrolling) ? QUEST_SCROLL_HOVER_U : QUEST_SCROLL_U;
        graphics.blit(BACKGROUND, this.guiLeft + 212, knobY, u, 214.0F, 5, 9, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    private void renderProgress(GuiGraphics graphics, int mouseX, int mouseY) {
        ProgressState progress = progressState();
        int x = this.guiLeft + 138;
        int y = this.guiTop + 143;
        // At 100% a separate full-bar sprite is drawn instead of a 74px slice of the partial
        // sprite.
        if (progress.percent() >= 100) {
            graphics.blit(BACKGROUND, x, y, 0.0F, 190.0F, 74, 6, 256, 256);
        } else {
            graphics.blit(BACKGROUND, x, y, 0.0F, 197.0F, progress.fillPixels(), 6, 256, 256);
        }

        if (this.isMouseOver((double)mouseX, (double)mouseY, x, y, 74, 6)) {
            this.setTooltipForNextRenderPass(Component.literal("Mastery: " + TextUtil.formatNumber(progress.current()) + "/" + TextUtil.formatNumber(progress.max()) + " (" + progress.percent() + "%)"));
        }

    }

    private void renderElementGradeInfo(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.guiLeft + 90;
        int y = this.guiTop + 137;
        boolean hovered = mouseOverElementGradeInfo(mouseX, mouseY);
        if (hovered) {
            graphics.fill(x, y, x + 34, y + 17, 1428304708);
        }

        drawFittedCenteredText(graphics, Component.literal("Info").withStyle(ChatFormatting.BOLD), x + 2, y + 2, 30, 6, hovered ? 16777130 : 16777215, 0.75F);
        drawFittedCenteredText(graphics, Component.literal("(" + tierName(elementGradeInfoTier.level()) + ")"), x + 2, y + 9, 30, 6, 14075791, 0.65F);
        if (hovered) {
            this.setTooltipForNextRenderPass(buildElementGradeInfoTooltip());
        }

    }

    private MutableComponent buildElementGradeInfoTooltip() {
        SoulTab soul = selectedSoul();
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

    private List<String> elementGradePerkLines(ElementalSoulType type, ElementalSoulTier tier) {
        List<String> lines = new ArrayList<>();
        // Battle has its own perk set and returns early, without the element and Haki lines below.
        if (type == ElementalSoulType.BATTLE) {
            lines.add("Battlewill damage x" + formatMultiplier(ElementalSoulCombatHandler.getBattleDamageMultiplier(tier)));
            if (!ElementalSoulCombatHandler.boostsPhysicalBattleMeleeHits()) {
                lines.add("Damage boost excludes direct physical melee hits");
            }

            lines.add("Element damage taken -50%");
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
        String text;
        switch (ElementalSoulCombatHandler.getDamageBoostMode(type)) {
            case MULTIPLY_TOTAL:
                text = elementName(type);
                text = text + " damage x" + value + " after domination boosts";
                break;
            case ADD_TO_BASE:
                text = elementName(type);
                text = text + " damage adds " + value + "x base (stacks with domination)";
                break;
            case MINIMUM_BASE_MULTIPLIER:
                text = elementName(type);
                text = text + " damage at least " + value + "x base (no domination stacking)";
                break;
            default:
                throw new MatchException(null, null);
        }

        String perk = text;
        lines.add(perk);
        // The fraction is turned into a percentage. Example: 0.25 shows as "+25%".
        lines.add("Melee hits +" + formatMultiplier(ElementalSoulCombatHandler.getPhysicalHitBonusFraction(type, tier) * 100.0F) + "% " + elementName(type) + " damage");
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

    private String hakiPerkText(ElementalSoulType type) {
        String text;
        switch (type) {
            case FIRE:
                text = "Haki ignites targets";
                break;
            case WATER:
                text = "Haki drains target air";
                break;
            case WIND:
                text = "Haki lifts targets";
                break;
            case EARTH:
                text = "Haki slows targets";
                break;
            case SPATIAL:
                text = "Haki orbits targets";
                break;
            case LIGHT:
                text = "Haki paralyzes targets";
                break;
            case DARK:
                text = "Haki blinds targets";
                break;
            case BATTLE:
                text = "No Haki effect";
                break;
            default:
                throw new MatchException(null, null);
        }

        return text;
    }

    private ElementalSoulType strongAgainst(ElementalSoulType type) {
        ElementalSoulType result;
        switch (type) {
            case FIRE:
                result = ElementalSoulType.EARTH;
                break;
            case WATER:
                result = ElementalSoulType.FIRE;
                break;
            case WIND:
                result = ElementalSoulType.WATER;
                break;
            case EARTH:
                result = ElementalSoulType.SPATIAL;
                break;
            case SPATIAL:
                result = ElementalSoulType.WIND;
                break;
            case LIGHT:
                // Light and Dark are each listed as both strong against and weak to the other.
                result = ElementalSoulType.DARK;
                break;
            case DARK:
                result = ElementalSoulType.LIGHT;
                break;
            case BATTLE:
                // Battle has no matchup, so matchupName shows "None".
                result = null;
                break;
            default:
                throw new MatchException(null, null);
        }

        return result;
    }

    private ElementalSoulType weaknessFor(ElementalSoulType type) {
        ElementalSoulType result;
        switch (type) {
            case FIRE:
                result = ElementalSoulType.WATER;
                break;
            case WATER:
                result = ElementalSoulType.WIND;
                break;
            case WIND:
                result = ElementalSoulType.SPATIAL;
                break;
            case EARTH:
                result = ElementalSoulType.FIRE;
                break;
            case SPATIAL:
                result = ElementalSoulType.EARTH;
                break;
            case LIGHT:
                result = ElementalSoulType.DARK;
                break;
            case DARK:
                result = ElementalSoulType.LIGHT;
                break;
            case BATTLE:
                result = null;
                break;
            default:
                throw new MatchException(null, null);
        }

        return result;
    }

    /**
     * For the five base elements this returns the same element as strongAgainst. Light, Dark and
     * Battle have none.
     */
    private ElementalSoulType resistanceFor(ElementalSoulType type) {
        ElementalSoulType result;
        switch (type) {
            case FIRE:
                result = ElementalSoulType.EARTH;
                break;
            case WATER:
                result = ElementalSoulType.FIRE;
                break;
            case WIND:
                result = ElementalSoulType.WATER;
                break;
            case EARTH:
                result = ElementalSoulType.SPATIAL;
                break;
            case SPATIAL:
                result = ElementalSoulType.WIND;
                break;
            case LIGHT:
            case DARK:
            case BATTLE:
                result = null;
                break;
            default:
                throw new MatchException(null, null);
        }

        return result;
    }

    private String resistanceText(ElementalSoulType type) {
        // Battle is the one type given a blanket resistance text instead of a lookup.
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
        // Only the title says "Battle". Other text uses "Battlewill" for the battle type.
        return type == ElementalSoulType.BATTLE ? "Battle" : elementName(type);
    }

    private String elementName(ElementalSoulType type) {
        return type.isBattle() ? "Battlewill" : type.displayName();
    }

    private String formatMultiplier(double value) {
        // Whole values print without decimals, so 2.0 gives "2". Otherwise trailing zeros are
        // stripped, so 1.50 gives "1.5" and 1.25 stays "1.25".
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
        // A newline is only added once something is already in the tooltip, so the first line has
        // no leading break.
        if (!tooltip.getString().isEmpty()) {
            tooltip.append(Component.literal("\n"));
        }

        tooltip.append(Component.literal(line).withColor(color).withStyle(styles));
    }

    private void appendTooltipLine(MutableComponent tooltip, String line, ChatFormatting... styles) {
        if (!tooltip.getString().isEmpty()) {
            tooltip.append(Component.literal("\n"));
        }

        // An empty line still adds the newline above, which produces a blank spacer line.
        if (!line.isEmpty()) {
            tooltip.append(Component.literal(line).withStyle(styles));
        }

    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The info box is checked first and takes both left and right clicks. Every other control
        // here reacts only to the left button.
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
            // A click on the lock is consumed even when locking is not allowed, so it cannot fall
            // through to widgets underneath.
            if (mouseOverElementalSoulLock(mouseX, mouseY)) {
                if (this.canLockCurrentSouls()) {
                    ConfirmElementalSoulsPacket.sendToServer();
                    ScreenHelper.clicked();
                }

                return true;
            }

            for(int i = 0; i < SOUL_TABS.size(); ++i) {
                int x = this.guiLeft + 8;
                int y = this.guiTop + 40 + 15 * i;
                // The hit boxes match the rows drawn in renderSoulButtons. Changing the soul
                // resets the scroll and the info tier.
                if (RenderHelper.mouseOver(mouseX, mouseY, (double)x, (double)(x + 67), (double)y, (double)(y + 13))) {
                    this.selectedSoulIndex = i;
                    resetQuestScroll();
                    resetElementGradeInfoTier();
                    ScreenHelper.clicked();
                    return true;
                }
            }

            if (this.clickedScrollBar(mouseX, mouseY)) {
                updateQuestScrollFromMouse(mouseY);
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return this.draggedScrollBar(mouseY) ? true : super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared for every button, so a drag ends on any release.
        this.questScrolling = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // The wheel scrolls over the quest rows or the scroll track. Elsewhere the event passes to
        // the parent.
        if (this.isMouseOver(mouseX, mouseY, this.guiLeft + 91, this.guiTop + 88, 127, 40) || this.isMouseOver(mouseX, mouseY, this.guiLeft + 212, this.guiTop + 90, 5, 37)) {
            return this.scrolledScrollBar(deltaY);
        } else {
            return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
        }
    }

    public int getScrollBarX() {
        return this.guiLeft + 212;
    }

    public int getScrollBarY() {
        return this.guiTop + 90;
    }

    public int getScrollBarTotalSpace() {
        return 37;
    }

    public int getScrollBarListSize() {
        return selectedQuestEntries().size();
    }

    public int getScrollBarRenderCount() {
        return 4;
    }

    public int getScrollBarWidth() {
        return 5;
    }

    public int getScrollBarHeight() {
        return 9;
    }

    public float getScrollOffset() {
        return this.questScrollOffset;
    }

    public boolean isScrolling() {
        return this.questScrolling;
    }

    public void setListStartIndex(int value) {
        // The index and the offset are written together so the knob and the visible rows always
        // agree. Example: 10 quests gives a max start of 6, and index 3 gives offset 0.5.
        this.questListStartIndex = Mth.clamp(value, 0, maxQuestStartIndex());
        // With four or fewer quests the max start is 0, so the offset is pinned to 0 to avoid
        // dividing by zero.
        this.questScrollOffset = maxQuestStartIndex() == 0 ? 0.0F : (float)this.questListStartIndex / (float)maxQuestStartIndex();
    }

    public void setScrolling(boolean value) {
        this.questScrolling = value;
    }

    public void setScrollOffset(float value) {
        this.questScrollOffset = Mth.clamp(value, 0.0F, 1.0F);
        // The offset is rounded to the nearest row. Example: offset 0.4 with a max start of 6
        // gives 2.4, which becomes row 2.
        this.questListStartIndex = Math.round(this.questScrollOffset * (float)maxQuestStartIndex());
    }

    public boolean clickedScrollBar(double mouseX, double mouseY) {
        if (!this.isScrollBarActive()) {
            this.questScrolling = false;
            return false;
        } else {
            // Any point on the 37px track counts, not just the knob. A press then jumps the list
            // there through updateQuestScrollFromMouse.
            boolean hovered = RenderHelper.mouseOver(mouseX, mouseY, (double)(this.guiLeft + 212), (double)(this.guiLeft + 212 + 5), (double)(this.guiTop + 90), (double)(this.guiTop + 90 + 37));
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
            // A negative delta (wheel down) moves one row down the list. setListStartIndex clamps
            // at both ends, so the call still returns true when the list is already at its limit.
            int direction = deltaY < 0.0 ? 1 : -1;
            this.setListStartIndex(this.questListStartIndex + direction);
            return true;
        }
    }

    private STExtrasElementalSoulStorage elementalStorage() {
        return STExtarsStorage.clientElementalSouls();
    }

    private STExtrasQuestStorage questStorage() {
        return STExtarsStorage.Client.quests();
    }

    private SoulTab selectedSoul() {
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
        return selectedEntry().map(ElementalSoulEntry::getTier).orElse(ElementalSoulTier.NONE);
    }

    private boolean selectedSoulOwned() {
        return selectedEntry().isPresent();
    }

    private void resetElementGradeInfoTier() {
        this.elementGradeInfoSoulType = selectedSoul().type();
        this.lastKnownSelectedSoulTier = displayableElementGradeTier(selectedSoulTier());
        this.elementGradeInfoTier = this.lastKnownSelectedSoulTier;
        this.elementGradeInfoManuallyChanged = false;
    }

    private void syncElementGradeInfoTier() {
        // Switching souls discards any tier the user browsed to. Otherwise the info box follows
        // the soul's current tier.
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
        // NONE and null are shown as LESSER, so the info box and its tooltip always describe a
        // real grade.
        return tier != null && tier != ElementalSoulTier.NONE ? tier : ElementalSoulTier.LESSER;
    }

    /**
     * Picks the first owned soul in tab order, or the first tab when nothing is owned or storage
     * is missing.
     */
    private void selectInitialSoul() {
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
        int normalizedIndex = Mth.clamp(this.selectedSoulIndex, 0, SOUL_TABS.size() - 1);
        if (this.selectedSoulIndex != normalizedIndex) {
            this.selectedSoulIndex = normalizedIndex;
            resetQuestScroll();
            resetElementGradeInfoTier();
        }

    }

    private boolean canLockCurrentSouls() {
        STExtrasElementalSoulStorage storage = this.elementalStorage();
        // Locking needs at least one soul and storage that is not already confirmed. Once
        // confirmed, clicks only show the locked tooltip.
        return storage != null && storage.hasElementalSouls() && !storage.isConfirmed();
    }

    private boolean isElementalSoulsLocked() {
        STExtrasElementalSoulStorage storage = this.elementalStorage();
        return storage != null && storage.isConfirmed();
    }

    private List<QuestEntry> selectedQuestEntries() {
        // A Supreme soul has no quests. The empty list also disables the scroll bar and leads
        // renderNoQuestsMessage to show the Supreme text.
        if (selectedSoulTier() == ElementalSoulTier.SUPREME) {
            return List.of();
        }
        STExtrasQuestStorage store = this.questStorage();
        if (store == null) {
            return List.of();
        } else {
            // Active ids come first, then completed ones, each group ordered by id string. The
            // LinkedHashSet keeps that order and drops duplicates.
            Set<ResourceLocation> active = sortedIds(store.active(QuestCategory.ELEMENTAL_SOULS));
            Set<ResourceLocation> completed = sortedIds(store.completed(QuestCategory.ELEMENTAL_SOULS));
            LinkedHashSet<ResourceLocation> ids = new LinkedHashSet<>();
            ids.addAll(active);
            // An id in both sets keeps its active position, but it is still shown as done because
            // the completed set is checked below.
            ids.addAll(completed);
            List<QuestEntry> entries = new ArrayList<>();
            ElementalSoulType selectedType = selectedSoul().type();

            for (ResourceLocation id : ids) {
                QuestDefinition quest = QuestRegistry.INSTANCE.byIdClient(id);
                // Quests registered under another category or another element are skipped, as are
                // ids the client registry does not know.
                if (quest != null && quest.category == QuestCategory.ELEMENTAL_SOULS && quest.elementType == selectedType) {
                    boolean done = completed.contains(id);
                    // Total is at least 1. Quests with no amount required count as 1/1, and
                    // amounts of 0 or less are also raised to 1.
                    int total = quest.noAmountRequired() ? 1 : Math.max(1, quest.amount);
                    // A completed quest always shows as full. Otherwise stored progress is clamped
                    // to 0..total, so it cannot show over 100% or a negative value.
                    int current = done ? total : Mth.clamp(store.getProgress(id), 0, total);
                    entries.add(new QuestEntry(id, quest, current, total, done));
                }
            }

            return entries;
        }
    }

    private Set<ResourceLocation> sortedIds(Set<ResourceLocation> ids) {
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
            // An unowned soul shows an empty bar, and the tooltip reads 0/1 (0%).
            return new ProgressState(0, 0, 0, 1);
        } else {
            ElementalSoulEntry entry = optionalEntry.get();
            // The max is at least 1, so the division is safe and a zero-max entry reads as 0%.
            int max = Math.max(1, entry.getMaxMastery());
            int current = Mth.clamp(entry.getMastery(), 0, max);
            // Example: mastery 333 of 1000 gives 33%, and ceil(74 * 0.33) = ceil(24.42) gives a
            // 25px fill.
            int percent = Mth.clamp(Math.round((float)current / (float)max * 100.0F), 0, 100);
            return new ProgressState(percent, Mth.ceil((float)PROGRESS_W * ((float)percent / 100.0F)), current, max);
        }
    }

    private int levelToSoulGradeFillWidth(int level) {
        int clampedLevel = Mth.clamp(level, 0, SOUL_GRADE_COUNT);
        // Example: level 3 fills ceil(129 * 3 / 6) = ceil(64.5) = 65px. Level 0 (NONE) fills
        // nothing, and the clamp caps the fill at the full 129px.
        return Mth.ceil((float)SOUL_GRADE_BAR_W * ((float)clampedLevel / (float)SOUL_GRADE_COUNT));
    }

    private String tierName(int level) {
        // The level is 1-based and clamped, so NONE (level 0) reads as "Lesser" and anything above
        // 6 reads as "Supreme".
        return SOUL_GRADE_NAMES.get(Mth.clamp(level - 1, 0, SOUL_GRADE_NAMES.size() - 1));
    }

    // Maps the mouse position on the track (37px track minus 9px knob) to a 0..1 offset
    private void updateQuestScrollFromMouse(double mouseY) {
        // The 4.5 centres the 9px knob on the cursor. Example: mouseY = guiTop + 90 + 18.5 gives
        // (18.5 - 4.5) / 28 = 0.5, and setScrollOffset clamps anything outside 0..1.
        float offset = (float)((mouseY - (double)(this.guiTop + 90) - 4.5) / 28.0);
        this.setScrollOffset(offset);
    }

    private int questScrollKnobY() {
        // Same 28px travel as the drag mapping, so offset 0.5 puts the knob 14px down the 37px
        // track.
        return this.guiTop + 90 + Math.round(28.0F * this.questScrollOffset);
    }

    private int maxQuestStartIndex() {
        // 4 must match QUEST_VISIBLE_ROWS and getScrollBarRenderCount. The result is never
        // negative, so an empty list gives 0.
        return Math.max(0, selectedQuestEntries().size() - 4);
    }

    private void resetQuestScroll() {
        this.questListStartIndex = 0;
        this.questScrollOffset = 0.0F;
        this.questScrolling = false;
    }

    private void clampQuestScroll() {
        this.setListStartIndex(this.questListStartIndex);
    }

    private boolean mouseOverElementalSoulLock(double mouseX, double mouseY) {
        // The lock is only drawn for an owned soul, so its hit box is only live then too.
        return this.selectedSoulOwned() && this.isMouseOver(mouseX, mouseY, this.guiLeft + 199, this.guiTop + 33, 12, 15);
    }

    private boolean mouseOverElementGradeInfo(double mouseX, double mouseY) {
        return this.isMouseOver(mouseX, mouseY, this.guiLeft + 90, this.guiTop + 137, 34, 17);
    }

    private void cycleElementGradeInfo(boolean forward) {
        ElementalSoulTier next = forward ? this.elementGradeInfoTier.nextTier() : this.elementGradeInfoTier.previousTier();
        // If stepping yields NONE, the view falls back to LESSER instead of showing an empty
        // grade.
        this.elementGradeInfoTier = next == ElementalSoulTier.NONE ? ElementalSoulTier.LESSER : next;
        // Once set, this flag stops syncElementGradeInfoTier from overwriting the browsed tier
        // until the soul changes.
        this.elementGradeInfoManuallyChanged = true;
    }

    private String trimToWidth(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        } else {
            String ellipsis = "...";
            int allowed = Math.max(0, maxWidth - this.font.width(ellipsis));

            String trimmed;
            // Drops one trailing character at a time until the text fits. If not even an empty
            // string fits, only the ellipsis is returned.
            for(trimmed = text; !trimmed.isEmpty() && this.font.width(trimmed) > allowed; trimmed = trimmed.substring(0, trimmed.length() - 1)) {
            }

            return trimmed + ellipsis;
        }
    }

    private String trimToWidth(String text, int maxWidth, float scale) {
        // Text is drawn scaled, so the limit is converted to unscaled font units. Example: 60px at
        // 0.75 allows 80 units.
        int scaledMaxWidth = Math.max(0, Math.round((float)maxWidth / scale));
        return this.trimToWidth(text, scaledMaxWidth);
    }

    private void drawScaledText(GuiGraphics graphics, Component text, int x, int y, float scale, int color) {
        graphics.pose().pushPose();
        graphics.pose().translate((float)x, (float)y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(this.font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    private void drawFittedCenteredText(GuiGraphics graphics, Component text, int x, int y, int width, int height, int color, float maxScale) {
        int textWidth = this.font.width(text);
        // Empty text is skipped, which also prevents dividing by a zero width below.
        if (textWidth <= 0) {
            return;
        }

        Objects.requireNonNull(this.font);
        // The scale is the smallest of maxScale, the width fit and the height fit, where 9 is the
        // font line height. Example: 100 units of text in a 67x13 box at max 1.0 gives 0.67.
        float scale = Math.min(maxScale, Math.min((float)width / (float)textWidth, (float)height / 9.0F));
        float textX = (float)x + ((float)width - (float)textWidth * scale) / 2.0F;
        Objects.requireNonNull(this.font);
        // Centres vertically. The extra 0.5 shifts the text half a pixel down.
        float textY = (float)y + ((float)height - 9.0F * scale) / 2.0F + 0.5F;
        graphics.pose().pushPose();
        graphics.pose().translate(textX, textY, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(this.font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    private void drawFittedLeft3DText(GuiGraphics graphics, Component text, int x, int y, int width, int height, int color, float maxScale) {
        int textWidth = this.font.width(text);
        if (textWidth <= 0) {
            return;
        }

        Objects.requireNonNull(this.font);
        float scale = Math.min(maxScale, Math.min((float)width / (float)textWidth, (float)height / 9.0F));
        Objects.requireNonNull(this.font);
        float textY = (float)y + ((float)height - 9.0F * scale) / 2.0F + 0.5F;
        graphics.pose().pushPose();
        graphics.pose().translate((float)x, textY, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        // A dark copy is drawn 1 unit down-right first, then the coloured text with the font's own
        // shadow on top.
        graphics.drawString(this.font, text, 1, 1, 3810324, false);
        graphics.drawString(this.font, text, 0, 0, color, true);
        graphics.pose().popPose();
    }

    private boolean isMouseOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        return RenderHelper.mouseOver(mouseX, mouseY, (double)x, (double)(x + width), (double)y, (double)(y + height));
    }

    private record SoulTab(ElementalSoulType type, ResourceLocation icon) {
        private SoulTab(ElementalSoulType type, String iconPath) {
            // The short form always points at the tensura extra skill textures.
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

    private record ProgressState(int percent, int fillPixels, int current, int max) {
    }

    private record QuestEntry(ResourceLocation id, QuestDefinition quest, int current, int total, boolean completed) {
        private String name() {
            // A blank or missing quest name falls back to the quest id.
            return this.quest.name != null && !this.quest.name.isBlank() ? this.quest.name : this.id.toString();
        }

        private Component tooltip() {
            // The tooltip detail changes while Shift is held, and it is rebuilt on every hover
            // frame.
            return STPrestigeQuestFormatter.buildQuestTooltip(this.quest, this.id, this.completed, this.current, this.total, !this.quest.noAmountRequired(), null, 0, Screen.hasShiftDown());
        }
    }
}

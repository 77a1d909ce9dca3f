/*
 * Builds the tooltip top to bottom in one pass: buildQuestTooltip writes the name, then calls line
 * for each plain row and rewards for each reward block, and all of them append to the same
 * MutableComponent, so rows appear in call order. objective, joinIds and label only return strings
 * that a caller passes to line. The class keeps no state, so each call works only from its
 * arguments.
 */
package org.dorlanor.stextras.client.screen.prestige;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestRewardItem;
import org.dorlanor.stextras.quest.definition.QuestRewardSet;
import org.dorlanor.stextras.quest.definition.QuestRewardSkill;
import org.dorlanor.stextras.quest.definition.QuestSubordinateMode;

/**
 * Builds the hover tooltip of a quest row: name, rarity and category, objective, progress or
 * completion, then the rewards while Shift is held. Lines are joined with "\n" in one component.
 */
public final class STPrestigeQuestFormatter {

    private STPrestigeQuestFormatter() {}

    /**
     * note is an extra closing line (null for none), and cooldownSeconds above 0 adds the time
     * until a repeatable quest is available again.
     */
    public static MutableComponent buildQuestTooltip(QuestDefinition quest, ResourceLocation id, boolean completed,
                                                     int current, int total, boolean showProgress,
                                                     Component note, int cooldownSeconds, boolean detailed) {
        // A null or blank name falls back to the full id string, so the first row is never empty.
        String name = quest.name != null && !quest.name.isBlank() ? quest.name : id.toString();
        // A quest without a rarity shows its name in white; otherwise the rarity supplies the
        // colour.
        ChatFormatting nameColor = quest.rarity != null ? quest.rarity.color() : ChatFormatting.WHITE;
        // The name goes in as a child, so its bold style does not pass on to the lines after it.
        MutableComponent out = Component.empty().append(Component.literal(name).withStyle(nameColor, ChatFormatting.BOLD));

        // A rarity with no category gives "<Rarity> Quest"; no rarity and a category give only the
        // category label; neither gives just "Quest".
        String kind = (quest.rarity != null ? label(quest.rarity.name()) + " " : "")
                + (quest.category != null ? label(quest.category.name()) : "Quest");
        line(out, kind, ChatFormatting.DARK_GRAY);
        line(out, objective(quest), ChatFormatting.GRAY);

        // Completion takes precedence over progress, and a quest that is neither completed nor
        // showing progress gets no status row at all.
        if (completed) {
            line(out, "Completed", ChatFormatting.GREEN);
        } else if (showProgress) {
            line(out, "Progress: " + current + "/" + total, ChatFormatting.YELLOW);
        }
        // Whole minutes and leftover seconds, with minutes not capped: 125 reads "2m 5s" and 3700
        // reads "61m 40s". Zero or negative values add nothing.
        if (cooldownSeconds > 0) {
            line(out, "Available again in " + (cooldownSeconds / 60) + "m " + (cooldownSeconds % 60) + "s", ChatFormatting.RED);
        }

        // Subordinate rewards are listed only when a subordinate mode other than NONE is set, and
        // each block skips itself when its set is null or empty.
        if (detailed) {
            rewards(out, "Rewards:", quest.rewards);
            if (quest.subordinate != null && quest.subordinate != QuestSubordinateMode.NONE) {
                rewards(out, "Subordinate rewards:", quest.subordinateRewards);
            }
        } else if (quest.rewards != null && !quest.rewards.isEmpty()) {
            line(out, "Hold Shift for rewards", ChatFormatting.DARK_GRAY);
        }

        // The note is appended after a newline as given, so it keeps its own style rather than a
        // colour from line.
        if (note != null) out.append("\n").append(note);
        return out;
    }

    /** For example "Kill 10 minecraft:zombie (monster)" or "Master any skill". */
    private static String objective(QuestDefinition quest) {
        // With no creator the rest of the quest is not inspected.
        if (quest.creator == null) return "Unknown objective";
        String targets = quest.types.stream().map(ResourceLocation::toString).collect(Collectors.joining(", "));
        return switch (quest.creator) {
            // Each optional part is appended only when present: for example, damage types
            // [minecraft:arrow] and tags [minecraft:is_fire] add " with minecraft:arrow,
            // #minecraft:is_fire".
            case KILL -> {
                StringBuilder text = new StringBuilder("Kill ").append(quest.amount).append(' ')
                        .append(targets.isEmpty() ? "mobs" : targets);
                if (quest.mobCategory != null) text.append(" (").append(quest.mobCategory.getName()).append(')');
                // Entity tags are joined as plain strings without a "#", unlike the damage type
                // tags below.
                if (quest.tags != null && !quest.tags.isEmpty()) text.append(" tagged ").append(String.join(", ", quest.tags));
                // Both damage lists are read without a null check, so a KILL quest must carry
                // non-null lists here.
                if (!quest.damageTypes.isEmpty() || !quest.damageTypeTags.isEmpty()) {
                    text.append(" with ").append(joinIds(quest.damageTypes, quest.damageTypeTags));
                }
                yield text.toString();
            }
            // An empty types list reads "Master any skill".
            case MASTER -> "Master " + (targets.isEmpty() ? "any skill" : targets);
        };
    }

    private static void rewards(MutableComponent out, String title, QuestRewardSet rewards) {
        // A null or empty set writes nothing, not even its title row.
        if (rewards == null || rewards.isEmpty()) return;
        line(out, title, ChatFormatting.GOLD);
        if (rewards.items != null) {
            // Counts below 1 are shown as 1, so a count of 0 reads "1x " followed by the id; the
            // leading space indents each entry under its title.
            for (QuestRewardItem item : rewards.items) line(out, " " + Math.max(1, item.count) + "x " + item.id, ChatFormatting.WHITE);
        }
        if (rewards.skills != null) {
            for (QuestRewardSkill skill : rewards.skills) line(out, " Skill: " + skill.id, ChatFormatting.AQUA);
        }
        // The amounts are boxed, so null means unset; null, zero and negative amounts are all left
        // out.
        if (rewards.xp != null && rewards.xp > 0) line(out, " " + rewards.xp + " XP", ChatFormatting.GREEN);
        if (rewards.re != null && rewards.re > 0) line(out, " " + rewards.re + " Reincarnation Essence", ChatFormatting.LIGHT_PURPLE);
        if (rewards.elementalMastery != null && rewards.elementalMastery > 0) {
            line(out, " " + rewards.elementalMastery + " Elemental Mastery", ChatFormatting.DARK_AQUA);
        }
        // Command rewards are not shown, only their count.
        if (rewards.commands != null && !rewards.commands.isEmpty()) {
            line(out, " " + rewards.commands.size() + " special reward(s)", ChatFormatting.GRAY);
        }
    }

    private static String joinIds(List<ResourceLocation> ids, List<ResourceLocation> tagIds) {
        // Plain ids come first and tags get a "#" prefix; the comma between the two groups appears
        // only when both are non-empty, e.g. [a:b] and [c:d] give "a:b, #c:d".
        String plain = ids.stream().map(ResourceLocation::toString).collect(Collectors.joining(", "));
        String tags = tagIds.stream().map(tag -> "#" + tag).collect(Collectors.joining(", "));
        return plain.isEmpty() ? tags : tags.isEmpty() ? plain : plain + ", " + tags;
    }

    /**
     * Every row starts with a newline, so the first row lands under the name, and each literal
     * carries only its own colour.
     */
    private static void line(MutableComponent out, String text, ChatFormatting color) {
        out.append("\n").append(Component.literal(text).withStyle(color));
    }

    /** "INTERMEDIATE" becomes "Intermediate", "RACE_PRESTIGE" becomes "Race prestige". */
    private static String label(String enumName) {
        // Locale.ROOT keeps lowercasing the same on every system locale; charAt(0) needs a
        // non-empty name, which enum constant names always are.
        String lower = enumName.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }
}

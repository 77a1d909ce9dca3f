/*
 * Holds the tunable defaults for five extra skills, with one nested ManasSubConfig per skill. Each
 * sub-config exposes public mutable fields whose @Comment text gives their meaning and units. The
 * outer ManasConfig only gathers the five instances, names its file through getFileName and is
 * marked @SyncToClient for the library's client sync. Units are not uniform: most durations and
 * cooldowns are in seconds, but attack_interval and shadow_bind_duration are in ticks, so readers
 * must not assume a single unit.
 */
package org.dorlanor.stextras.config.ability.skill;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

import java.util.List;

@SyncToClient
public class STExtrasExtraSkillConfig extends ManasConfig {

    /**
     * Each field has the same simple name as its nested class. In expression context Java resolves
     * that name to the field, so KeenNose.hold_duration inside this class reads the instance
     * value, while in type positions the name still means the class.
     */
    public KeenNose KeenNose = new KeenNose();
    public DarknessManipulation DarknessManipulation = new DarknessManipulation();
    public DarknessDomination DarknessDomination = new DarknessDomination();
    public LightManipulation LightManipulation = new LightManipulation();
    public LightDomination LightDomination = new LightDomination();

    @Override
    public String getFileName() {
        // This slash-separated name places the config under stextras/ability/skill, and it is the
        // only identity the class gives for its file.
        return "stextras/ability/skill/extra_config";
    }

    /**
     * Keen Nose is a held skill charged per second, with an xray outline list. With the defaults,
     * a full 10-second hold costs 150 magicules, and the 15-second mastered hold costs 225.
     */
    public static class KeenNose extends ManasSubConfig {

        @Comment("The duration that you can hold the skill in seconds.")
        public int hold_duration = 10;

        @Comment("The duration that you can hold the skill in seconds if mastered.")
        public int hold_duration_mastered = 15;

        @Comment("The cooldown in seconds.")
        public int cooldown = 60;

        @Comment("The cooldown in seconds when the skill is mastered.")
        public int cooldownMastered = 30;

        @Comment("The magicule cost per second.")
        public double magicule_cost = 15;

        @Comment("The block xray radius used by Keen Nose.")
        public int xray_radius = 25;

        @Comment("How much each Keen Nose effect amplifier increases the block xray radius. Mastered Keen Nose applies amplifier 1.")
        public double xray_radius_amplifier_multiplier = 0.2;

        /**
         * Each entry is a comma list of block ids, then '|' and a #RRGGBB colour, optionally
         * followed by '|' and an alpha value. For example, the coal entry outlines two blocks in
         * #404040 with no alpha. The default is built with List.of, which is unmodifiable and
         * rejects null elements, so a replacement must be a new list.
         */
        @Comment("Blocks Keen Nose outlines. Format: 'block_id[,block_id...]|#RRGGBB' or 'block_id[,block_id...]|#RRGGBB|alpha'. The first 256 entries are used.")
        public List<String> block_outlines = List.of(
                "minecraft:coal_ore,minecraft:deepslate_coal_ore|#404040",
                "minecraft:iron_ore,minecraft:deepslate_iron_ore|#D9D9D9",
                "minecraft:copper_ore,minecraft:deepslate_copper_ore|#FF8C33",
                "minecraft:gold_ore,minecraft:deepslate_gold_ore,minecraft:nether_gold_ore|#FFD940",
                "minecraft:redstone_ore,minecraft:deepslate_redstone_ore|#FF4040",
                "minecraft:emerald_ore,minecraft:deepslate_emerald_ore|#33F266",
                "minecraft:lapis_ore,minecraft:deepslate_lapis_ore,iceandfire:sapphire_ore|#4073FF",
                "minecraft:diamond_ore,minecraft:deepslate_diamond_ore|#26F2F2",
                "minecraft:nether_quartz_ore,tensura:silver_ore,tensura:deepslate_silver_ore|#FFFFFF",
                "minecraft:ancient_debris|#B37340",
                "tensura:magic_ore,tensura:deepslate_magic_ore|#FF66CC"
        );
    }

    /**
     * Darkness Manipulation combines a toggled attack boost with a held damaging field. With the
     * defaults, a full 3-second hold costs up to 3,000 magicules and deals up to 30 damage, or 60
     * when mastered.
     */
    public static class DarknessManipulation extends ManasSubConfig {

        @Comment("Magicule cost to acquire Darkness Manipulation.")
        public double acquiring_magicule_cost = 1_000.0;

        @Comment("Learning points required to learn Darkness Manipulation after acquiring it.")
        public int learn_point_requirement = 100;

        @Comment("Maximum mastery points for Darkness Manipulation.")
        public int max_mastery = 500;

        @Comment("Darkness attack boost multiplier applied while toggled.")
        public double manipulation_boost = 1.5;

        @Comment("Magicule cost per second while the active field is held.")
        public double magicule_cost_per_second = 1_000.0;

        @Comment("Field radius around the player.")
        public double field_radius = 5.0;

        @Comment("Maximum active hold time in seconds.")
        public int max_hold_time = 3;

        @Comment("Cooldown in seconds after use.")
        public int cooldown = 10;

        @Comment("Cooldown in seconds after use when mastered.")
        public int cooldown_mastered = 7;

        /**
         * The damage fields are float, unlike the double costs and radii, which is why their
         * literals carry the F suffix.
         */
        @Comment("Darkness damage dealt per second.")
        public float damage_per_second = 10.0F;

        @Comment("Darkness damage dealt per second when mastered.")
        public float mastered_damage_per_second = 20.0F;
    }

    /**
     * Darkness Domination scales up the manipulation field: five times the per-second damage and
     * per-second cost, double the boost, and the same radius and timings. Its EP thresholds are
     * 400,000 to acquire it and twice that, 800,000, for resistance degradation once mastered.
     */
    public static class DarknessDomination extends ManasSubConfig {

        @Comment("Magicule cost to acquire Darkness Domination.")
        public double acquiring_magicule_cost = 1_000.0;

        @Comment("Learning points required to learn Darkness Domination after acquiring it.")
        public int learn_point_requirement = 100;

        @Comment("Maximum mastery points for Darkness Domination.")
        public int max_mastery = 500;

        @Comment("EP required to acquire Darkness Domination after mastering Darkness Manipulation.")
        public double ep_acquirement = 400_000.0;

        @Comment("EP required for mastered Darkness Domination to apply darkness resistance degradation.")
        public double resist_degradation_ep = 800_000.0;

        @Comment("Darkness attack boost multiplier applied while toggled.")
        public double domination_boost = 3.0;

        @Comment("Magicule cost per second while the active field is held.")
        public double magicule_cost_per_second = 5_000.0;

        @Comment("Field radius around the player.")
        public double field_radius = 5.0;

        @Comment("Maximum active hold time in seconds.")
        public int max_hold_time = 3;

        @Comment("Cooldown in seconds after use.")
        public int cooldown = 10;

        @Comment("Cooldown in seconds after use when mastered.")
        public int cooldown_mastered = 7;

        @Comment("Darkness damage dealt per second.")
        public float damage_per_second = 50.0F;

        @Comment("Darkness damage dealt per second when mastered.")
        public float mastered_damage_per_second = 100.0F;

        /**
         * Unlike the second-based fields here, this value is in ticks. At Minecraft's standard 20
         * ticks per second, 40 ticks is 2 seconds.
         */
        @Comment("Duration in ticks of the Shadow Bind hands effect.")
        public int shadow_bind_duration = 40;
    }

    /**
     * Light Manipulation takes one up-front magicule cost to start a timed auto-target field,
     * which then fires arrow chains on a tick interval.
     */
    public static class LightManipulation extends ManasSubConfig {

        @Comment("Magicule cost to acquire Light Manipulation.")
        public double acquiring_magicule_cost = 1_000.0;

        @Comment("Learning points required to learn Light Manipulation after acquiring it.")
        public int learn_point_requirement = 100;

        @Comment("Maximum mastery points for Light Manipulation.")
        public int max_mastery = 500;

        @Comment("Light attack boost multiplier applied while toggled.")
        public double manipulation_boost = 1.5;

        @Comment("Magicule cost to activate the auto-target field.")
        public double magicule_cost = 15_000.0;

        /**
         * field_size is the full width, so the default 16.0 reaches 8 blocks from the player on
         * each side.
         */
        @Comment("Full field size around the player. 16.0 creates a 16x16 field.")
        public double field_size = 16.0;

        @Comment("Duration in seconds of the auto-target field.")
        public int duration = 15;

        @Comment("Cooldown in seconds after the auto-target field ends.")
        public int cooldown = 5;

        /**
         * An interval of 20 ticks is one volley per second. A 15-second field therefore fires
         * about 15 volleys of one chain, each hitting up to 3 targets for 30 damage, or 90 against
         * undead with the 3.0 multiplier.
         */
        @Comment("Ticks between automatic arrow volleys.")
        public int attack_interval = 20;

        @Comment("Number of arrow chains fired each interval.")
        public int arrows_per_interval = 1;

        @Comment("Maximum chained targets hit by each arrow.")
        public int max_chain_hits = 3;

        @Comment("Light damage dealt by each arrow impact.")
        public float arrow_damage = 30.0F;

        @Comment("Damage multiplier applied to undead targets.")
        public float undead_damage_multiplier = 3.0F;
    }

    /**
     * Light Domination doubles the manipulation field: twice the cost, 32 wide (16 blocks each
     * side), and 30 seconds long. Each volley fires two chains of up to 5 hits, so up to 10 arrow
     * impacts per second at the default interval.
     */
    public static class LightDomination extends ManasSubConfig {

        @Comment("Magicule cost to acquire Light Domination.")
        public double acquiring_magicule_cost = 1_000.0;

        @Comment("Learning points required to learn Light Domination after acquiring it.")
        public int learn_point_requirement = 100;

        @Comment("Maximum mastery points for Light Domination.")
        public int max_mastery = 500;

        @Comment("EP required to acquire Light Domination after mastering Light Manipulation.")
        public double ep_acquirement = 400_000.0;

        @Comment("EP required for mastered Light Domination to apply light resistance degradation.")
        public double resist_degradation_ep = 800_000.0;

        @Comment("Light attack boost multiplier applied while toggled. Does not stack with Light Manipulation.")
        public double domination_boost = 3.0;

        @Comment("Magicule cost to activate the auto-target field.")
        public double magicule_cost = 30_000.0;

        @Comment("Full field size around the player. 32.0 creates a 32x32 field.")
        public double field_size = 32.0;

        @Comment("Duration in seconds of the auto-target field.")
        public int duration = 30;

        @Comment("Cooldown in seconds after the auto-target field ends.")
        public int cooldown = 5;

        @Comment("Ticks between automatic arrow volleys.")
        public int attack_interval = 20;

        @Comment("Number of arrow chains fired each interval.")
        public int arrows_per_interval = 2;

        @Comment("Maximum chained targets hit by each arrow.")
        public int max_chain_hits = 5;

        @Comment("Light damage dealt by each arrow impact.")
        public float arrow_damage = 30.0F;

        @Comment("Damage multiplier applied to undead targets.")
        public float undead_damage_multiplier = 3.0F;
    }
}

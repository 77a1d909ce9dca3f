/*
 * Holds the settings for the elemental soul system as public fields with defaults, each carrying a
 * Comment annotation that describes it. Grade thresholds and mastery rewards are plain integers.
 * Battle Soul damage, and the damage tuning for each of the seven elements, use lists with six
 * entries, one value per soul tier from Lesser to Supreme. Each element (Fire, Water, Wind, Earth,
 * Spatial, Light, Dark) repeats the same three fields: a DamageBoostMode, boost values and
 * physical-hit fractions. getFileName stores the file under the same stextras prefix that
 * STGeneralConfig uses.
 */
package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

import java.util.List;

/**
 * Marked with ManasCore's SyncToClient annotation; STGeneralConfig in the same package does not
 * carry it.
 */
@SyncToClient
public class STElementalSoulsConfig extends ManasConfig {
    @Comment("If you want to use the element souls system")
    public boolean enabled = true;

    @Comment("Soul Grade level required before a player can awaken their first Elemental Soul.")
    public int firstElementSoulGradeLevel = 1;

    /**
     * By default the second Elemental Soul and Battle Soul unlock at the same grade level, 3, two
     * levels after the first soul at 1.
     */
    @Comment("Soul Grade level required before a player can awaken their second Elemental Soul.")
    public int secondElementSoulGradeLevel = 3;

    @Comment("Soul Grade level required before a player can awaken Battle Soul.")
    public int battleElementSoulGradeLevel = 3;

    @Comment("Elemental Soul mastery gained from a valid normal kill with the matching element.")
    public int normalKillMastery = 1;

    /**
     * With the defaults a boss kill grants 10 mastery against 1 for a normal kill, so one boss
     * kill is worth ten normal kills.
     */
    @Comment("Elemental Soul mastery gained from a valid boss kill with the matching element.")
    public int bossKillMastery = 10;

    @Comment("Let Battle Soul also boost physical hits that count as Battlewill damage.\nWhen false, Battlewill projectiles still get the boost.")
    public boolean battleSoulBoostsPhysicalMeleeHits = false;

    /**
     * The defaults step by 1.0 from 2.0 at Lesser to 6.0 at Grand, then jump by 2.0 to 8.0 at
     * Supreme. List.of returns an unmodifiable list, so changing a tier means assigning a new list
     * rather than editing this one in place.
     */
    @Comment("Battlewill damage per soul tier: 2.0 means double damage. Values below 1 do not lower damage.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> battleDamageMultipliers = List.of(2.0, 3.0, 4.0, 5.0, 6.0, 8.0);

    /**
     * Fire is the only element whose default mode is MINIMUM_BASE_MULTIPLIER; the other six
     * default to ADD_TO_BASE. This is why Fire's boost values start higher, at 3.5 rather than
     * 1.5.
     */
    @Comment("How Fire Soul boosts fire damage:\nADD_TO_BASE: Add a bonus based on damage before Domination (1.5 adds 150%).\nMINIMUM_BASE_MULTIPLIER: Set a minimum based on damage before Domination; keep higher damage.\nMULTIPLY_TOTAL: Multiply all damage, including the Domination bonus (2.0 doubles it).")
    public DamageBoostMode fireDamageBoostMode = DamageBoostMode.MINIMUM_BASE_MULTIPLIER;

    /**
     * Fire's defaults rise evenly by 0.5 per tier, from 3.5 at Lesser to 6.0 at Supreme. This
     * comment text ends with a newline that the matching comments of the other elements lack.
     */
    @Comment("Fire damage boost for each soul tier, using the mode above.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.\n")
    public List<Double> fireDamageBoostValues = List.of(3.5, 4.0, 4.5, 5.0, 5.5, 6.0);

    /**
     * Fire's physical bonus stays at 0.5 across the four middle tiers, Medium to Grand, and tops
     * out at 0.75. The other elements climb 0.25, 0.25, 0.5, 0.5, 0.75 and reach 1.0.
     */
    @Comment("Extra fire damage added to physical melee hits: 0.25 adds 25%; 0 turns it off.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> firePhysicalHitBonusFractions = List.of(0.25, 0.5, 0.5, 0.5, 0.5, 0.75);

    @Comment("How Water Soul boosts water damage:\nADD_TO_BASE: Add a bonus based on damage before Domination (1.5 adds 150%).\nMINIMUM_BASE_MULTIPLIER: Set a minimum based on damage before Domination; keep higher damage.\nMULTIPLY_TOTAL: Multiply all damage, including the Domination bonus (2.0 doubles it).")
    public DamageBoostMode waterDamageBoostMode = DamageBoostMode.ADD_TO_BASE;

    /**
     * Water, Wind, Earth, Spatial, Light and Dark share these boost defaults (1.5, 2.0, 3.0, 4.0,
     * 5.0, 6.0) and the same physical-hit fractions. Rebalancing one element means editing only
     * that element's own lists.
     */
    @Comment("Water damage boost for each soul tier, using the mode above.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> waterDamageBoostValues = List.of(1.5, 2.0, 3.0, 4.0, 5.0, 6.0);

    @Comment("Extra water damage added to physical melee hits: 0.25 adds 25%; 0 turns it off.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> waterPhysicalHitBonusFractions = List.of(0.25, 0.25, 0.5, 0.5, 0.75, 1.0);

    @Comment("How Wind Soul boosts wind damage:\nADD_TO_BASE: Add a bonus based on damage before Domination (1.5 adds 150%).\nMINIMUM_BASE_MULTIPLIER: Set a minimum based on damage before Domination; keep higher damage.\nMULTIPLY_TOTAL: Multiply all damage, including the Domination bonus (2.0 doubles it).")
    public DamageBoostMode windDamageBoostMode = DamageBoostMode.ADD_TO_BASE;

    @Comment("Wind damage boost for each soul tier, using the mode above.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> windDamageBoostValues = List.of(1.5, 2.0, 3.0, 4.0, 5.0, 6.0);

    @Comment("Extra wind damage added to physical melee hits: 0.25 adds 25%; 0 turns it off.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> windPhysicalHitBonusFractions = List.of(0.25, 0.25, 0.5, 0.5, 0.75, 1.0);

    @Comment("How Earth Soul boosts earth damage:\nADD_TO_BASE: Add a bonus based on damage before Domination (1.5 adds 150%).\nMINIMUM_BASE_MULTIPLIER: Set a minimum based on damage before Domination; keep higher damage.\nMULTIPLY_TOTAL: Multiply all damage, including the Domination bonus (2.0 doubles it).")
    public DamageBoostMode earthDamageBoostMode = DamageBoostMode.ADD_TO_BASE;

    @Comment("Earth damage boost for each soul tier, using the mode above.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> earthDamageBoostValues = List.of(1.5, 2.0, 3.0, 4.0, 5.0, 6.0);

    @Comment("Extra earth damage added to physical melee hits: 0.25 adds 25%; 0 turns it off.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> earthPhysicalHitBonusFractions = List.of(0.25, 0.25, 0.5, 0.5, 0.75, 1.0);

    @Comment("How Spatial Soul boosts spatial damage:\nADD_TO_BASE: Add a bonus based on damage before Domination (1.5 adds 150%).\nMINIMUM_BASE_MULTIPLIER: Set a minimum based on damage before Domination; keep higher damage.\nMULTIPLY_TOTAL: Multiply all damage, including the Domination bonus (2.0 doubles it).")
    public DamageBoostMode spatialDamageBoostMode = DamageBoostMode.ADD_TO_BASE;

    @Comment("Spatial damage boost for each soul tier, using the mode above.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> spatialDamageBoostValues = List.of(1.5, 2.0, 3.0, 4.0, 5.0, 6.0);

    @Comment("Extra spatial damage added to physical melee hits: 0.25 adds 25%; 0 turns it off.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> spatialPhysicalHitBonusFractions = List.of(0.25, 0.25, 0.5, 0.5, 0.75, 1.0);

    @Comment("How Light Soul boosts light damage:\nADD_TO_BASE: Add a bonus based on damage before Domination (1.5 adds 150%).\nMINIMUM_BASE_MULTIPLIER: Set a minimum based on damage before Domination; keep higher damage.\nMULTIPLY_TOTAL: Multiply all damage, including the Domination bonus (2.0 doubles it).")
    public DamageBoostMode lightDamageBoostMode = DamageBoostMode.ADD_TO_BASE;

    @Comment("Light damage boost for each soul tier, using the mode above.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> lightDamageBoostValues = List.of(1.5, 2.0, 3.0, 4.0, 5.0, 6.0);

    @Comment("Extra light damage added to physical melee hits: 0.25 adds 25%; 0 turns it off.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> lightPhysicalHitBonusFractions = List.of(0.25, 0.25, 0.5, 0.5, 0.75, 1.0);

    @Comment("How Dark Soul boosts dark damage:\nADD_TO_BASE: Add a bonus based on damage before Domination (1.5 adds 150%).\nMINIMUM_BASE_MULTIPLIER: Set a minimum based on damage before Domination; keep higher damage.\nMULTIPLY_TOTAL: Multiply all damage, including the Domination bonus (2.0 doubles it).")
    public DamageBoostMode darkDamageBoostMode = DamageBoostMode.ADD_TO_BASE;

    @Comment("Dark damage boost for each soul tier, using the mode above.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> darkDamageBoostValues = List.of(1.5, 2.0, 3.0, 4.0, 5.0, 6.0);

    @Comment("Extra dark damage added to physical melee hits: 0.25 adds 25%; 0 turns it off.\nOrder: Lesser, Medium, High, Greater, Grand, Supreme.")
    public List<Double> darkPhysicalHitBonusFractions = List.of(0.25, 0.25, 0.5, 0.5, 0.75, 1.0);

    /**
     * Selects how an element's per-tier boost values are applied. Each of the seven mode fields
     * above holds one constant, and the field comments describe what each constant does.
     */
    public enum DamageBoostMode {
        ADD_TO_BASE,
        MINIMUM_BASE_MULTIPLIER,
        MULTIPLY_TOTAL
    }

    @Override
    public String getFileName() {
        // Shares the stextras/ prefix with STGeneralConfig's general_config path.
        return "stextras/elemental_souls_config";
    }
}

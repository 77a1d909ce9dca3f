/*
 * Prestige rules held as public fields with defaults; @SyncToClient marks the class so its values
 * reach clients.
 */
package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Prestige rules. Synced, since the client's main screen shows the boss kills that are required.
 */
@SyncToClient
public class STPrestigeConfig extends ManasConfig {
    /**
     * The defaults are wrapped in mutable ArrayLists, so these lists can be changed after
     * construction. Each id is a plain namespace:path string.
     */
    @Comment("Entity ids of the bosses whose kills count toward prestige.")
    public List<String> validBosses = new ArrayList<>(List.of("tensura:orc_disaster", "tensura:ifrit"));

    @Comment("If true, every kill of a valid boss counts; if false, each boss counts once.")
    public boolean allowRepeatedPrestigeBossKills = false;

    @Comment("If false, kills of entities owned by a player give no elemental mastery.")
    public boolean killOwnedEntities = false;

    @Comment("If true, quests whose objectives repeat another assigned quest are skipped.")
    public boolean skipDupe = true;

    @Comment("If true, the race prestige quests are assigned as soon as a player reaches a max evolution.")
    public boolean ImmediateRaceQuests = true;

    /**
     * The mode is held as a free String, not an enum, so any text from the file is stored as is.
     */
    @Comment("Which scheduled quests a prestige re-rolls: BOTH, WEEKLY, DAILY or NONE.")
    public String prestigeQuestRerollMode = "BOTH";

    @Comment("If true, soulGradeLevelThresholds sets the Soul Grade needed for each level; if false, they are spread over the race prestige rewards.")
    public boolean soulGradeLevelOverride = false;

    @Comment("Soul Grade needed for levels 1 to 6 when soulGradeLevelOverride is on.")
    public List<Integer> soulGradeLevelThresholds = new ArrayList<>(List.of(1, 2, 3, 4, 5, 6));

    @Comment("Soul Grade added to the total that the automatic levels are spread over.")
    public int additionalSoulGradeForAutoLevels = 0;

    @Comment("Race ids whose race prestige is disabled.")
    public List<String> disabledRacePrestigeRaces = new ArrayList<>();

    @Override
    public String getFileName() {
        // Like the mod's other configs, the path sits under the shared stextras folder.
        return "stextras/prestige_config";
    }
}

package org.dorlanor.stextras.integration.FTB.Quests;

import org.dorlanor.stextras.Stextras;

/**
 * FTB Quests support. STExtraRegistry calls init only when a mod with the id "ftbquests" is
 * loaded. The mod's quests run on their own, so nothing is bridged.
 */
public final class FTBQuestsIntegration {
    private FTBQuestsIntegration() {}

    public static void init() {
        Stextras.LOGGER.info("FTB Quests is loaded; STExtras quests run separately.");
    }
}

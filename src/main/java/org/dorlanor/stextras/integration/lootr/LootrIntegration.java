package org.dorlanor.stextras.integration.lootr;

import dev.architectury.platform.Platform;

import org.dorlanor.stextras.Stextras;

/**
 * Lootr support. STExtraRegistry calls init without a guard, so the check for the mod is made
 * here. The mod adds no loot table changes (STExtrasLootTables), so there is nothing to carry
 * over into Lootr chests.
 */
public final class LootrIntegration {
    private LootrIntegration() {}

    public static void init() {
        if (!Platform.isModLoaded("lootr")) {
            return;
        }
        Stextras.LOGGER.info("Lootr is loaded; no loot changes to carry over.");
    }
}

package org.dorlanor.stextras;

import com.mojang.logging.LogUtils;

import org.dorlanor.stextras.config.STExtarsConfigs;
import org.dorlanor.stextras.registary.STExtraRegistry;
import org.slf4j.Logger;

/**
 * The common mod entry point that the loader calls: configs first, then the common setup and the
 * registrations of effects, items, races and skills.
 */
public final class Stextras {
    public static final String MOD_ID = "stextras";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static void init() {
        STExtarsConfigs.init();
        STExtraRegistry.init();
        STExtraRegistry.injectInit();
    }

    private Stextras() {
    }
}

/*
 * Gates the elemental souls feature on the flag in its registered config.
 */
package org.dorlanor.stextras.elementalSouls;

import io.github.manasmods.manascore.config.ConfigRegistry;

import org.dorlanor.stextras.config.STElementalSoulsConfig;

public final class ElementalSoulsFeature {

    private ElementalSoulsFeature() {
    }

    public static boolean isEnabled() {
        STElementalSoulsConfig config = ConfigRegistry.getConfig(STElementalSoulsConfig.class);
        // A null config counts as enabled, so only an explicit false turns the feature off.
        return config == null || config.enabled;
    }
}

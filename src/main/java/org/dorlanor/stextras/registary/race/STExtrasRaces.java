package org.dorlanor.stextras.registary.race;

/**
 * Race setup step of STExtraRegistry.injectInit. No race of the mod is used by its code in this
 * build, so no race is registered.
 */
public final class STExtrasRaces {
    private STExtrasRaces() {}

    public static void init() {
    }
}

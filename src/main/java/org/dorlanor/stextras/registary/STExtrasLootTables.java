package org.dorlanor.stextras.registary;

/**
 * Loot table setup step of STExtraRegistry.init. This build defines no loot table changes, so
 * there is nothing to register.
 */
public class STExtrasLootTables {
    public static void init() {
    }
}

package org.dorlanor.stextras.registary.menu;

/**
 * Menu setup step of STExtraRegistry.init. The mod's screens open without menus of their own, so
 * no menu type is registered.
 */
public final class STExtrasMenuTypes {
    private STExtrasMenuTypes() {}

    public static void init() {
    }
}

package org.dorlanor.stextras.registary.sounds;

/**
 * Sound setup step of STExtraRegistry.init. The mod plays only Tensura and vanilla sounds, so no
 * sound event of its own is registered.
 */
public final class STExtrasSoundEvents {
    private STExtrasSoundEvents() {}

    public static void init() {
    }
}

/*
 * Reports the current loader target as a fixed string, so every call returns "neoforge".
 */
package architectury_inject_stextras_common_b993a920e43b45688422b684ead64371_742f85f5bcaefe1b7d3ed08d810087fac3ff41700f248089ef9158c9a455db6aSlimeThroneExtrascommon214devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}

/*
 * Reports the platform target as the fixed string "fabric"; callers get no other value.
 */
package architectury_inject_stextras_common_b993a920e43b45688422b684ead64371_e2011b61f907fb4fd1177ed84f81d0d0238e942e057f6d7c3b5015d07c379135SlimeThroneExtrascommon212devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}

/*
 * Reports the current loader target as the fixed string "fabric", with no state.
 */
package architectury_inject_stextras_common_b993a920e43b45688422b684ead64371_8fa66e2027ce6d0d546a923d46cb48b512a4b3e231102f70ba9541914b7cbcdfSlimeThroneExtrascommon213devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}

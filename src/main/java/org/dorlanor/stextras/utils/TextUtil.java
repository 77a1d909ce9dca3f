package org.dorlanor.stextras.utils;

import java.util.Locale;

/**
 * Text helpers for the mod's screens and chat messages.
 */
public final class TextUtil {
    /**
     * Small capital letters for a to z, in alphabet order. "q" and "x" have no small capital form
     * and keep their lowercase letter.
     */
    private static final String SMALL_CAPS = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘqʀꜱᴛᴜᴠᴡxʏᴢ";

    /**
     * Letters of either case become small capitals; digits, spaces and symbols are kept. For
     * example "Ready 2" gives "ʀᴇᴀᴅʏ 2".
     */
    public static String toSmallCaps(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            char lower = Character.toLowerCase(c);
            if (lower >= 'a' && lower <= 'z') {
                out.append(SMALL_CAPS.charAt(lower - 'a'));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Groups thousands with commas, independent of the system locale: 100000 gives "100,000".
     */
    public static String formatNumber(int value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    private TextUtil() {
    }
}

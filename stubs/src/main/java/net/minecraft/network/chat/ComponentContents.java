// Stand-in for Minecraft (stubs/): what a component holds (literal text or a translation key with args).
package net.minecraft.network.chat;

import java.util.Arrays;
import net.minecraft.locale.Language;

public interface ComponentContents {
    String text();

    record Literal(String text) implements ComponentContents {
    }

    record Translatable(String key, String fallback, Object[] args) implements ComponentContents {
        public String text() {
            String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
            StringBuilder out = new StringBuilder();
            int next = 0;
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (c != '%' || i + 1 >= pattern.length()) {
                    out.append(c);
                    continue;
                }
                char d = pattern.charAt(i + 1);
                if (d == '%') {
                    out.append('%');
                    i++;
                } else if (d == 's') {
                    out.append(arg(next++));
                    i++;
                } else if (Character.isDigit(d)) {
                    int j = i + 1;
                    while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                    if (j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                        out.append(arg(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                        i = j + 1;
                    } else {
                        out.append(c);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private String arg(int i) {
            // An index past the arguments gives an empty string here; Minecraft fails the format
            // and shows the pattern unformatted.
            if (i < 0 || i >= args.length) return "";
            Object a = args[i];
            return a instanceof Component comp ? comp.getString() : String.valueOf(a);
        }

        @Override
        public boolean equals(Object o) {
            // The fallback is left out of equality here; Minecraft's translatable contents compare
            // it too.
            return o instanceof Translatable t && t.key.equals(key) && Arrays.equals(t.args, args);
        }

        @Override
        public int hashCode() {
            return key.hashCode() * 31 + Arrays.hashCode(args);
        }
    }
}

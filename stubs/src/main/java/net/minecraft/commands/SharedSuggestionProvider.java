// Stand-in for Minecraft (stubs/): command suggestion helpers.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    boolean hasPermission(int level);

    static CompletableFuture<Suggestions> suggest(Iterable<String> options, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : options) {
            if (matchesSubStr(remaining, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    /** True when the typed text starts the candidate, or starts a part of it after one of _ : / . - */
    static boolean matchesSubStr(String input, String candidate) {
        for (int i = 0; i < candidate.length(); i++) {
            if ("_:/.-".indexOf(candidate.charAt(i)) >= 0 && candidate.startsWith(input, i + 1)) return true;
        }
        return candidate.startsWith(input);
    }
}

// Stand-in for Minecraft (stubs/): command suggestion helpers.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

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

    static CompletableFuture<Suggestions> suggest(Stream<String> options, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) options::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] options, SuggestionsBuilder builder) {
        return suggest(java.util.Arrays.asList(options), builder);
    }

    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : ids) {
            if (matchesSubStr(remaining, id.toString()) || matchesSubStr(remaining, id.getPath())) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> ids, SuggestionsBuilder builder) {
        return suggestResource((Iterable<ResourceLocation>) ids::iterator, builder);
    }

    static boolean matchesSubStr(String input, String candidate) {
        for (int i = 0; !candidate.startsWith(input, i); i++) {
            i = indexOfSeparator(candidate, i);
            if (i < 0) return false;
        }
        return true;
    }

    private static int indexOfSeparator(String s, int from) {
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '_' || c == ':' || c == '/' || c == '.' || c == '-') return i;
        }
        return -1;
    }
}

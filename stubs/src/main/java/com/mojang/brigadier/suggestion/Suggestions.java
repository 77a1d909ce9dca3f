// Stand-in for Brigadier (stubs/): a sorted list of completions for one span of the input.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    /** The completions of all the given lists, sorted by text. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        return new Suggestions(input.stream().flatMap(s -> s.suggestions.stream()).sorted().toList());
    }

    @Override
    public String toString() {
        return suggestions.toString();
    }
}

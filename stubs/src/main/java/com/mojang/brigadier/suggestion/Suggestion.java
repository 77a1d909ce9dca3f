// Stand-in for Brigadier (stubs/): one completion text for a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    /** The input with this suggestion applied to its span. */
    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(Math.min(input.length(), range.getEnd()));
    }

    @Override
    public int compareTo(Suggestion o) {
        return text.compareTo(o.text);
    }

    @Override
    public String toString() {
        return text;
    }
}

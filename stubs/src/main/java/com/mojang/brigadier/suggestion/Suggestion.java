// Stand-in for Brigadier (stubs/): one completion text.
package com.mojang.brigadier.suggestion;

public class Suggestion implements Comparable<Suggestion> {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int compareTo(Suggestion o) {
        return text.compareTo(o.text);
    }

    @Override
    public String toString() {
        // Text only; Brigadier adds range and tooltip.
        return text;
    }
}

// Stand-in for Brigadier (stubs/): a cursor over the command text that reads words, numbers and booleans.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader implements ImmutableStringReader {
    private final String string;
    private int cursor;

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    public StringReader(String string) {
        this.string = string;
    }

    @Override public String getString() { return string; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    @Override public int getCursor() { return cursor; }
    @Override public String getRemaining() { return string.substring(cursor); }
    @Override public boolean canRead(int length) { return cursor + length <= string.length(); }
    @Override public boolean canRead() { return canRead(1); }
    @Override public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    /** Reads digits, signs and dots, which must make a whole number. */
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && "0123456789-.".indexOf(peek()) >= 0) {
            skip();
        }
        String number = string.substring(start, cursor);
        if (number.isEmpty()) {
            // Brigadier throws its built-in reader exceptions here; this stub builds its own
            // message text.
            throw CommandSyntaxException.at(this, "Missing whole number");
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.at(this, "'" + number + "' is not a whole number");
        }
    }

    /** Reads letters, digits and _ - . + up to anything else. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) {
            skip();
        }
        return string.substring(start, cursor);
    }

    /**
     * Takes only an unquoted word, unlike Brigadier, which reads with readString and so also
     * accepts a quoted true or false.
     */
    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readUnquotedString();
        if (value.equals("true") || value.equals("false")) {
            return value.equals("true");
        }
        cursor = start;
        throw CommandSyntaxException.at(this, value.isEmpty() ? "Missing true or false" : "'" + value + "' is not true or false");
    }
}

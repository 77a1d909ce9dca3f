// Stand-in for Brigadier (stubs/): a command error with its message and where in the input it happened.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** An error at the reader's position. */
    public static CommandSyntaxException at(ImmutableStringReader reader, String message) {
        return new CommandSyntaxException(new LiteralMessage(message), reader.getString(), reader.getCursor());
    }

    public Message getRawMessage() {
        return message;
    }

    /** The command text, or null when the error is not tied to a position in it. */
    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}

// Stand-in for Brigadier's CommandSyntaxException: only the members this mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** A command line that could not be parsed or run; the message tells why and where. */
public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        // Keeps no stack trace; Brigadier keeps one unless its static flag is cleared.
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** An exception for the reader's current position. */
    public static CommandSyntaxException at(StringReader reader, String text) {
        return new CommandSyntaxException(new LiteralMessage(text), reader.getString(), reader.getCursor());
    }

    public Message getRawMessage() { return message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) return text;
        int from = Math.max(0, cursor - 10);
        return text + " at position " + cursor + ": " + (cursor > 10 ? "..." : "")
                + input.substring(from, Math.min(input.length(), cursor)) + "<--[HERE]";
    }
}

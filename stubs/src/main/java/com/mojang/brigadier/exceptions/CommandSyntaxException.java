// Stand-in for Brigadier's CommandSyntaxException (com.mojang:brigadier), which no registry here serves.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, message, null, -1);
    }

    private CommandSyntaxException(String full, String raw, String input, int cursor) {
        super(full, null, false, false);
        this.rawMessage = raw;
        this.input = input;
        this.cursor = cursor;
    }

    /** An error at a position of the typed input; getMessage() reads like Brigadier's "msg at position N: ...text<--[HERE]". */
    public static CommandSyntaxException at(String message, String input, int cursor) {
        CommandSyntaxException e = new CommandSyntaxException(message, message, input, cursor);
        return new CommandSyntaxException(message + " at position " + cursor + ": " + e.getContext(), message, input, cursor);
    }

    public String getRawMessage() { return rawMessage; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    /** Up to ten characters before the cursor followed by "<--[HERE]"; null without a position. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int c = Math.min(cursor, input.length());
        return (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }
}

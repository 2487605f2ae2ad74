// Stand-in for Brigadier's StringReader: a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads a command line piece by piece. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) cursor++;
    }

    /** Characters allowed in an unquoted word. */
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    /** A quoted string ("..." or '...', with backslash escapes) or an unquoted word. */
    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char q = peek();
        if (q != '"' && q != '\'') return readUnquotedString();
        int start = cursor;
        skip();
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != q && c != '\\') {
                    cursor--;
                    throw CommandSyntaxException.at(this, "Invalid escape sequence '" + c + "' in quoted string");
                }
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == q) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        // Rewinds to the opening quote; Brigadier leaves the cursor at the end of the line.
        cursor = start;
        throw CommandSyntaxException.at(this, "Unclosed quoted string");
    }

    public int readInt() throws CommandSyntaxException {
        // Reads digits and '-' only; Brigadier also reads '.', so 1.5 fails there as an invalid
        // integer but here gives 1 and leaves .5 unread.
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) cursor++;
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw CommandSyntaxException.at(this, "Expected integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.at(this, "Invalid integer '" + number + "'");
        }
    }
}

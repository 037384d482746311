// Stand-in for Brigadier's com.mojang.brigadier.StringReader, written for this project.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String input;
    private int cursor;

    public StringReader(String input) { this.input = input; }

    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < input.length(); }
    public char peek() { return input.charAt(cursor); }

    public void skipWhitespace() { while (canRead() && Character.isWhitespace(input.charAt(cursor))) cursor++; }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && !Character.isWhitespace(input.charAt(cursor))) cursor++;
        return input.substring(start, cursor);
    }

    /**
     * Skips leading whitespace and takes the whole word, unlike Brigadier, which reads only number
     * characters from the cursor.
     */
    public int readInt() throws CommandSyntaxException {
        skipWhitespace();
        int start = cursor;
        String word = readUnquotedString();
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Expected integer at position " + start + ": " + word);
        }
    }
}

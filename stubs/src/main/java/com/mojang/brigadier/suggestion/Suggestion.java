// Stand-in for Brigadier's Suggestion (com.mojang:brigadier), which no registry here serves.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    /** Where in the input the suggested text would replace the rest. */
    public int getStart() { return start; }
    public String getText() { return text; }

    @Override
    public String toString() { return text; }
}

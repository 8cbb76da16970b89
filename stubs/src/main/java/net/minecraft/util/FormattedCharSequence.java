// Stand-in for Minecraft's FormattedCharSequence (net.minecraft.util), which no registry here serves.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Style;

/** Text already laid out for drawing: a list of runs, each with its resolved style. */
public final class FormattedCharSequence {
    public record Run(String text, Style style) {}

    public static final FormattedCharSequence EMPTY = new FormattedCharSequence(List.of());
    private final List<Run> runs;

    private FormattedCharSequence(List<Run> runs) { this.runs = runs; }

    public static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence(List.of(new Run(text, style)));
    }

    public static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        List<Run> all = new ArrayList<>();
        for (FormattedCharSequence p : parts) all.addAll(p.runs);
        return new FormattedCharSequence(all);
    }

    public List<Run> runs() { return runs; }

    public String getString() {
        StringBuilder sb = new StringBuilder();
        for (Run r : runs) sb.append(r.text());
        return sb.toString();
    }
}

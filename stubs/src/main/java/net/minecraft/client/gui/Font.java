// Stand-in for Minecraft's Font (net.minecraft.client.gui), which no registry here serves.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** A plain fixed-width font: every character is 6 pixels wide, 7 when bold; lines are 9 high. */
public class Font {
    /**
     * Every code point counts as 6 pixels, 7 in bold, unlike the real Font, which takes each
     * glyph's advance from its font providers, so widths and wrap points here differ from the
     * game's.
     */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public Font() {}

    public int charWidth(Style style) { return style != null && style.isBold() ? CHAR_WIDTH + 1 : CHAR_WIDTH; }

    /**
     * Counts every code point, section-sign formatting codes included, while the real Font leaves
     * those codes out of a string's width.
     */
    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    public int width(FormattedText text) { return width(sequence(text)); }

    public int width(FormattedCharSequence text) {
        int w = 0;
        for (FormattedCharSequence.Run r : text.runs()) w += r.text().codePointCount(0, r.text().length()) * charWidth(r.style());
        return w;
    }

    /** The styled runs of a text; a plain FormattedText is one unstyled run. */
    public static FormattedCharSequence sequence(FormattedText text) {
        return text instanceof Component c ? c.getVisualOrderText() : FormattedCharSequence.forward(text.getString(), Style.EMPTY);
    }

    /** The longest start of the text that fits in maxWidth. */
    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        StringBuilder sb = new StringBuilder();
        int w = 0;
        for (FormattedCharSequence.Run r : sequence(text).runs()) {
            int cw = charWidth(r.style());
            for (int i = 0; i < r.text().length(); ) {
                int cp = r.text().codePointAt(i);
                if (w + cw > maxWidth) return FormattedText.of(sb.toString());
                w += cw;
                sb.appendCodePoint(cp);
                i += Character.charCount(cp);
            }
        }
        return FormattedText.of(sb.toString());
    }

    /** The longest start of a plain string that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) { return substrByWidth(FormattedText.of(text), maxWidth).getString(); }

    /** Word-wraps a text into lines no wider than maxWidth (a word too long for a line is cut); '\n' breaks a line. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<FormattedCharSequence.Run> line = new ArrayList<>();
        List<FormattedCharSequence.Run> word = new ArrayList<>();
        int lineW = 0, wordW = 0;
        for (FormattedCharSequence.Run r : sequence(text).runs()) {
            int cw = charWidth(r.style());
            for (int i = 0; i < r.text().length(); ) {
                int cp = r.text().codePointAt(i);
                i += Character.charCount(cp);
                if (cp == '\n') {
                    line.addAll(word); word.clear(); wordW = 0;
                    lines.add(FormattedCharSequence.composite(wrap(line))); line.clear(); lineW = 0;
                    continue;
                }
                boolean skip = false;
                while (lineW + wordW + cw > maxWidth && (lineW > 0 || wordW > 0)) {
                    if (lineW == 0 || cp == ' ') { line.addAll(word); word.clear(); wordW = 0; skip = cp == ' '; }
                    lines.add(FormattedCharSequence.composite(wrap(trimEnd(line)))); line.clear(); lineW = 0; // a word moves down whole
                }
                if (skip) continue;
                add(word, Character.toString(cp), r.style());
                wordW += cw;
                if (cp == ' ') { line.addAll(word); lineW += wordW; word.clear(); wordW = 0; }
            }
        }
        line.addAll(word);
        if (!line.isEmpty() || lines.isEmpty()) lines.add(FormattedCharSequence.composite(wrap(line)));
        return lines;
    }

    private static void add(List<FormattedCharSequence.Run> runs, String s, Style style) {
        int last = runs.size() - 1;
        if (last >= 0 && runs.get(last).style().equals(style)) runs.set(last, new FormattedCharSequence.Run(runs.get(last).text() + s, style));
        else runs.add(new FormattedCharSequence.Run(s, style));
    }

    /** Drops the spaces a wrapped line ends with. */
    private static List<FormattedCharSequence.Run> trimEnd(List<FormattedCharSequence.Run> runs) {
        while (!runs.isEmpty() && runs.get(runs.size() - 1).text().endsWith(" ")) {
            FormattedCharSequence.Run last = runs.remove(runs.size() - 1);
            String t = last.text().stripTrailing();
            if (!t.isEmpty()) runs.add(new FormattedCharSequence.Run(t, last.style()));
        }
        return runs;
    }

    private static List<FormattedCharSequence> wrap(List<FormattedCharSequence.Run> runs) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (FormattedCharSequence.Run r : runs) out.add(FormattedCharSequence.forward(r.text(), r.style()));
        return out;
    }
}

// Stand-in for Minecraft's chat Style (net.minecraft.network.chat), which no registry here serves.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

/** Colour plus bold/italic/underline/strikethrough/obfuscated flags; null means inherited. */
public record Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
    /**
     * Only a ChatFormatting colour and the five flags are kept. The game's Style also carries
     * click and hover events, insertion text and a font, and it holds its colour as a TextColor.
     */
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> EMPTY;
            default -> new Style(f, bold, italic, underlined, strikethrough, obfuscated);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    /** Fills what this style leaves unset from the parent's style. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated);
    }

    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public boolean isItalic() { return Boolean.TRUE.equals(italic); }
    public boolean isEmpty() { return equals(EMPTY); }

    /** Short form for logs, e.g. "red,bold"; empty for the plain style. */
    public String describe() {
        List<String> parts = new ArrayList<>();
        if (color != null) parts.add(color.getName());
        if (isBold()) parts.add("bold");
        if (isItalic()) parts.add("italic");
        if (Boolean.TRUE.equals(underlined)) parts.add("underline");
        if (Boolean.TRUE.equals(strikethrough)) parts.add("strikethrough");
        return String.join(",", parts);
    }
}

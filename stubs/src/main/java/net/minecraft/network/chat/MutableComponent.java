// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat), which no registry here serves.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

/** A literal or translatable text with a style and siblings. Translations come from a built-in English naming rule. */
public class MutableComponent implements Component {
    private final String literal;
    private final String translationKey;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String translationKey) {
        this.literal = literal;
        this.translationKey = translationKey;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style = style.applyFormats(formats);
        return this;
    }

    public MutableComponent withStyle(Style newStyle) {
        style = newStyle.applyTo(style);
        return this;
    }

    public MutableComponent setStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    public String getTranslationKey() { return translationKey; }

    @Override public String getContentsText() { return literal != null ? literal : translate(translationKey); }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(literal, translationKey);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public String toString() { return getString(); }

    static FormattedCharSequence flatten(Component component, Style parent) {
        Style own = component.getStyle().applyTo(parent);
        List<FormattedCharSequence> parts = new ArrayList<>();
        String text = component.getContentsText();
        if (!text.isEmpty()) parts.add(FormattedCharSequence.forward(text, own));
        for (Component sibling : component.getSiblings()) parts.add(flatten(sibling, own));
        return FormattedCharSequence.composite(parts);
    }

    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    /**
     * The stand-in has no language files: "item.minecraft.oak_log" reads "Oak Log", "enchantment.level.3" reads "III",
     * "effect.none" reads "No Effects".
     */
    static String translate(String key) {
        // The game shows the key itself when no language entry exists. Here any key of three or
        // more dot parts instead gets a name built from its last part, so a misspelt key still
        // reads as words.
        if (key.equals("effect.none")) return "No Effects";
        if (key.startsWith("enchantment.level.")) {
            try {
                int level = Integer.parseInt(key.substring("enchantment.level.".length()));
                return level >= 1 && level <= ROMAN.length ? ROMAN[level - 1] : key;
            } catch (NumberFormatException e) { return key; }
        }
        String[] parts = key.split("\\.");
        if (parts.length < 3) return key;
        StringBuilder sb = new StringBuilder();
        for (String word : parts[parts.length - 1].split("[_/]")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return sb.toString();
    }
}

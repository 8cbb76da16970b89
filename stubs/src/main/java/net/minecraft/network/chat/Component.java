// Stand-in for Minecraft's Component (net.minecraft.network.chat), which no registry here serves.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    /** This component's own text, without siblings (for translatable ones, the resolved text). */
    String getContentsText();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsText());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    /** Flattens the component tree into styled runs; siblings inherit the parent's style. */
    default FormattedCharSequence getVisualOrderText() {
        return MutableComponent.flatten(this, Style.EMPTY);
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key); }
}

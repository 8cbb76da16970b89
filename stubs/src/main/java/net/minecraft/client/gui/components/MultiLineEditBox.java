// Stand-in for Minecraft's MultiLineEditBox (net.minecraft.client.gui.components), which no registry here serves.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A wrapped multi-line text area. The cursor stays at the end: typing appends, Enter adds a new
 * line, backspace deletes the last character, all within the character limit; each change goes to
 * the value listener. Scrolling over it scrolls its lines. The "count/limit" line is drawn below it.
 */
public class MultiLineEditBox extends AbstractWidget {
    private static final int PADDING = 4;
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> valueListener = s -> {};
    private double scrollAmount;

    private MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public static Builder builder() { return new Builder(); }

    public void setCharacterLimit(int limit) {
        if (limit < 0) throw new IllegalArgumentException("Character limit cannot be negative");
        characterLimit = limit;
    }

    public int getCharacterLimit() { return characterLimit; }

    public void setValue(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        valueListener.accept(value);
    }

    public String getValue() { return value; }

    public void setValueListener(Consumer<String> listener) { this.valueListener = listener; }

    private void insert(String text) {
        String add = text.length() > characterLimit - value.length() ? text.substring(0, Math.max(0, characterLimit - value.length())) : text;
        if (add.isEmpty()) return;
        value += add;
        valueListener.accept(value);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused() || !EditBox.isAllowedChatCharacter(event.codepoint())) return false;
        insert(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) return false;
        if (event.isConfirmation()) {
            insert("\n");
            return true;
        }
        if (event.key() == KeyEvent.BACKSPACE) {
            if (!value.isEmpty()) {
                // Only the last code point is removed; Minecraft's box deletes at its movable
                // cursor or over the selection instead.
                value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
                valueListener.accept(value);
            }
            return true;
        }
        // Arrow keys, Home/End, select-all and the copy, cut and paste shortcuts all end here
        // unhandled, whereas Minecraft's box acts on them.
        return false;
    }

    private List<FormattedCharSequence> lines() { return font.split(Component.literal(value), width - 2 * PADDING); }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) return false;
        double max = Math.max(0, lines().size() * font.lineHeight - (height - 2 * PADDING));
        scrollAmount = Math.max(0, Math.min(max, scrollAmount - scrollY * font.lineHeight / 2.0));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The frame is plain filled rectangles rather than the game's text field sprites.
        g.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF000000);
        g.enableScissor(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1);
        int ty = getY() + PADDING - (int) scrollAmount;
        if (value.isEmpty() && !isFocused()) {
            for (FormattedCharSequence line : font.split(placeholder, width - 2 * PADDING)) {
                g.drawString(font, line, getX() + PADDING, ty, 0xCCE0E0E0);
                ty += font.lineHeight;
            }
        } else {
            for (FormattedCharSequence line : lines()) {
                g.drawString(font, line, getX() + PADDING, ty, 0xFFE0E0E0);
                ty += font.lineHeight;
            }
        }
        g.disableScissor();
        if (characterLimit != Integer.MAX_VALUE) {
            String count = value.length() + "/" + characterLimit;
            g.drawString(font, count, getRight() - font.width(count), getBottom() + 4, 0xFFA0A0A0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add("title", Component.literal(getMessage().getString() + ": " + value));
    }

    public static class Builder {
        private int x, y;
        private Component placeholder = Component.empty();

        public Builder setX(int x) { this.x = x; return this; }
        public Builder setY(int y) { this.y = y; return this; }
        public Builder setPlaceholder(Component placeholder) { this.placeholder = placeholder; return this; }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(font, x, y, width, height, placeholder, message);
        }
    }
}

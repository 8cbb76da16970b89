// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components), which no registry here serves.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field. The cursor stays at the end: typing appends (cut to the max length, and
 * only if the filter accepts the result), backspace deletes the last character; every change,
 * setValue included, goes to the responder. The message is for narration only; a hint is shown
 * when empty and unfocused.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;
    private boolean bordered = true, editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Taken only if the filter accepts it; cut to the max length. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange();
    }

    public String getValue() { return value; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange();
        }
    }

    public int getMaxLength() { return maxLength; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public boolean isEditable() { return editable; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }

    private void onValueChange() { if (responder != null) responder.accept(value); }

    /** Appends text at the cursor (the end), dropping characters chat does not allow. */
    public void insertText(String text) {
        StringBuilder sb = new StringBuilder();
        text.codePoints().filter(EditBox::isAllowedChatCharacter).forEach(sb::appendCodePoint);
        String add = sb.toString();
        int room = maxLength - value.length();
        if (room <= 0 || add.isEmpty()) return;
        if (add.length() > room) add = add.substring(0, room);
        String next = value + add;
        if (!filter.test(next)) return;
        value = next;
        onValueChange();
    }

    public static boolean isAllowedChatCharacter(int c) { return c != 0xA7 && c >= ' ' && c != 0x7F; }

    private boolean canConsumeInput() { return isVisible() && isFocused() && isEditable(); }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || !isAllowedChatCharacter(event.codepoint())) return false;
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput() || event.key() != KeyEvent.BACKSPACE) return false;
        if (!value.isEmpty()) {
            String next = value.substring(0, value.offsetByCodePoints(value.length(), -1));
            if (filter.test(next)) {
                value = next;
                onValueChange();
            }
        }
        return true;
    }

    /** Border (white when focused), black inside, the end of the value that fits (or the hint), and a cursor bar when focused. */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            g.fill(getX() - 1, getY() - 1, getRight() + 1, getBottom() + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(getX(), getY(), getRight(), getBottom(), 0xFF000000);
        }
        int tx = bordered ? getX() + 4 : getX(), ty = bordered ? getY() + (height - 8) / 2 : getY();
        int inner = bordered ? width - 8 : width;
        String shown = value;
        while (!shown.isEmpty() && font.width(shown) > inner) shown = shown.substring(shown.offsetByCodePoints(0, 1));
        if (!shown.isEmpty()) g.drawString(font, shown, tx, ty, editable ? 0xFFE0E0E0 : 0xFF707070);
        else if (hint != null && !isFocused()) g.drawString(font, hint, tx, ty, 0xFF808080);
        if (isFocused()) g.fill(tx + font.width(shown), ty - 1, tx + font.width(shown) + 1, ty + 10, 0xFFD0D0D0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add("title", Component.literal(getMessage().getString() + ": " + value));
    }
}

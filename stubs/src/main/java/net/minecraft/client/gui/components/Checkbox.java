// Stand-in for Minecraft's Checkbox (net.minecraft.client.gui.components), which no registry here serves.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A box with a label; pressing it toggles it and tells the listener. */
public class Checkbox extends AbstractButton {
    private static final int SPACING = 4;
    private final Font font;
    private final OnValueChange onValueChange;
    private boolean selected;

    private Checkbox(int x, int y, Component message, Font font, boolean selected, OnValueChange onValueChange) {
        super(x, y, getBoxSize(font) + SPACING + font.width(message), getBoxSize(font), message);
        this.font = font;
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static int getBoxSize(Font font) { return font.lineHeight + 8; }

    public static Builder builder(Component message, Font font) { return new Builder(message, font); }

    public boolean selected() { return selected; }

    @Override
    public void onPress() {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Plain fills here, not the checkbox sprites Minecraft draws.
        int box = getBoxSize(font);
        g.fill(getX(), getY(), getX() + box, getY() + box, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX() + 1, getY() + 1, getX() + box - 1, getY() + box - 1, 0xFF1E1E1E);
        if (selected) g.fill(getX() + 4, getY() + 4, getX() + box - 4, getY() + box - 4, 0xFFE0E0E0);
        g.drawString(font, getMessage(), getX() + box + SPACING, getY() + (box - 8) / 2, active ? 0xFFE0E0E0 : 0xFFA0A0A0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Only the title, with a literal English state. Minecraft also adds a usage hint while the
        // box is active.
        output.add("title", Component.literal(getMessage().getString() + (selected ? ": checked" : ": not checked")));
    }

    @FunctionalInterface
    public interface OnValueChange {
        OnValueChange NOP = (checkbox, value) -> {};

        void onValueChange(Checkbox checkbox, boolean value);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x, y;
        private boolean selected;
        private OnValueChange onValueChange = OnValueChange.NOP;
        private Tooltip tooltip;

        Builder(Component message, Font font) { this.message = message; this.font = font; }

        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder selected(boolean selected) { this.selected = selected; return this; }
        public Builder onValueChange(OnValueChange onValueChange) { this.onValueChange = onValueChange; return this; }
        public Builder tooltip(Tooltip tooltip) { this.tooltip = tooltip; return this; }

        public Checkbox build() {
            Checkbox box = new Checkbox(x, y, message, font, selected, onValueChange);
            box.setTooltip(tooltip);
            return box;
        }
    }
}

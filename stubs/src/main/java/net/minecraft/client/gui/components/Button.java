// Stand-in for Minecraft's Button (net.minecraft.client.gui.components), which no registry here serves.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A button: a left click, or Enter/space while focused, runs its OnPress. */
public class Button extends AbstractButton {
    public static final int DEFAULT_WIDTH = 150, DEFAULT_HEIGHT = 20;
    public static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    protected final OnPress onPress;
    protected final CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = createNarration;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    @Override
    public void onPress() { onPress.onPress(this); }

    /** The button face (darker when inactive, white-edged when hovered or focused), then its label. */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Plain colour fills stand in for the sprite textures Minecraft draws for its buttons.
        g.fill(getX(), getY(), getRight(), getBottom(), active && isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000);
        g.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, !active ? 0xFF2C2C2C : isHoveredOrFocused() ? 0xFF7A7AA8 : 0xFF6B6B6B);
        renderString(g, Minecraft.getInstance().font, getFGColor());
    }

    /** The label centred in the button, cut at its edges (2-pixel margin) when it is too wide. */
    public void renderString(GuiGraphics g, Font font, int color) {
        int w = font.width(getMessage()), left = getX() + 2, right = getRight() - 2, ty = getY() + (height - 8) / 2;
        if (w <= right - left) {
            g.drawCenteredString(font, getMessage(), (getX() + getRight()) / 2, ty, color);
        } else {
            // A label too wide is cut off statically here, where Minecraft scrolls it back and
            // forth within the same margins.
            g.enableScissor(left, getY(), right, getBottom());
            g.drawString(font, getMessage(), left, ty, color);
            g.disableScissor();
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }

    public MutableComponent createNarrationMessage() { return createNarration.createNarrationMessage(() -> getMessage().copy()); }

    @FunctionalInterface
    public interface OnPress { void onPress(Button button); }

    @FunctionalInterface
    public interface CreateNarration { MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;
        private CreateNarration createNarration = DEFAULT_NARRATION;

        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder width(int width) { this.width = width; return this; }
        public Builder size(int width, int height) { this.width = width; this.height = height; return this; }
        public Builder bounds(int x, int y, int width, int height) { return pos(x, y).size(width, height); }
        public Builder tooltip(Tooltip tooltip) { this.tooltip = tooltip; return this; }
        public Builder createNarration(CreateNarration createNarration) { this.createNarration = createNarration; return this; }

        public Button build() {
            Button button = new Button(x, y, width, height, message, onPress, createNarration);
            button.setTooltip(tooltip);
            return button;
        }
    }
}

// Stand-in for Minecraft's AbstractWidget (net.minecraft.client.gui.components), which no registry here serves.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen with a message: drawing, hover, focus, tooltip and left-button click/drag/release. */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int width, height;
    private int x, y;
    private Component message;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Notes whether the mouse is over it (inside the scissor), draws it, and asks for its tooltip when hovered. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = guiGraphics.containsPointInScissor(mouseX, mouseY) && inBounds(mouseX, mouseY);
        renderWidget(guiGraphics, mouseX, mouseY, partialTick);
        // The tooltip is set as soon as the widget is hovered and drawn in the same frame.
        // Minecraft's widget also shows it under keyboard focus and can delay it, which this stub
        // does not.
        if (tooltip != null && isHovered) {
            Minecraft mc = Minecraft.getInstance();
            guiGraphics.setTooltipForNextFrame(mc.font, tooltip.toCharSequence(mc), DefaultTooltipPositioner.INSTANCE, mouseX, mouseY);
        }
    }

    protected abstract void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput narrationElementOutput);

    public void updateNarration(NarrationElementOutput output) { updateWidgetNarration(output); }

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        output.add("title", message);
        // Literal English usage text stands in for the translated usage hints Minecraft adds here.
        if (active) output.add("usage", Component.literal(isFocused() ? "Press Enter to activate" : "Left click to activate"));
    }

    private boolean inBounds(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    protected boolean isValidClickButton(int button) { return button == 0; }

    public boolean isActive() { return visible && active; }

    @Override public boolean isMouseOver(double mouseX, double mouseY) { return isActive() && inBounds(mouseX, mouseY); }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isActive() || !isValidClickButton(event.button()) || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!isValidClickButton(event.button())) return false;
        onRelease(event);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!isValidClickButton(event.button())) return false;
        onDrag(event, dragX, dragY);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {}

    public void onRelease(MouseButtonEvent event) {}

    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {}

    /**
     * Takes a sound id string in this stub, whereas Minecraft's SoundManager plays a sound
     * instance built from the UI click sound event.
     */
    public void playDownSound(SoundManager soundManager) { soundManager.play("minecraft:ui.button.click"); }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setPosition(int x, int y) { this.x = x; this.y = y; }
    public int getRight() { return x + width; }
    public int getBottom() { return y + height; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public boolean isHovered() { return isHovered; }
    public boolean isHoveredOrFocused() { return isHovered || focused; }
    @Override public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public Tooltip getTooltip() { return tooltip; }

    /** The text colour NeoForge gives widgets: white, or grey when inactive. */
    public int getFGColor() { return active ? 0xFFFFFFFF : 0xFFA0A0A0; }
}

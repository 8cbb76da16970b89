// Stand-in for Minecraft's ClientTooltipComponent (net.minecraft.client.gui.screens.inventory.tooltip), which no registry here serves.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

/** One line of a tooltip: its size, its text and (optionally) an image drawn after all texts. */
public interface ClientTooltipComponent {
    static ClientTooltipComponent create(FormattedCharSequence text) { return new ClientTextTooltip(text); }

    int getWidth(Font font);

    int getHeight(Font font);

    default void renderText(GuiGraphics guiGraphics, Font font, int x, int y) {}

    default void renderImage(Font font, int x, int y, int width, int height, GuiGraphics guiGraphics) {}
}

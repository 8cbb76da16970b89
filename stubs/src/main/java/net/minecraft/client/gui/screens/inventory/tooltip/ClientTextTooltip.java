// Stand-in for Minecraft's ClientTextTooltip (net.minecraft.client.gui.screens.inventory.tooltip), which no registry here serves.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

/** A plain text tooltip line, 10 pixels high, drawn white with a shadow. */
public class ClientTextTooltip implements ClientTooltipComponent {
    private final FormattedCharSequence text;

    public ClientTextTooltip(FormattedCharSequence text) { this.text = text; }

    public FormattedCharSequence text() { return text; }

    @Override public int getWidth(Font font) { return font.width(text); }

    @Override public int getHeight(Font font) { return 10; }

    @Override public void renderText(GuiGraphics guiGraphics, Font font, int x, int y) {
        guiGraphics.drawString(font, text, x, y, 0xFFFFFFFF, true);
    }
}

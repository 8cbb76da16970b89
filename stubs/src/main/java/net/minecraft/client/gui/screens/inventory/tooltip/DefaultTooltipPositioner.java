// Stand-in for Minecraft's DefaultTooltipPositioner (net.minecraft.client.gui.screens.inventory.tooltip), which no registry here serves.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

/** 12 pixels right of and above the mouse; flipped to the left past the right edge, pulled up past the bottom. */
public class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    private DefaultTooltipPositioner() {}

    @Override
    public Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight) {
        Vector2i pos = new Vector2i(mouseX, mouseY).add(12, -12);
        if (pos.x + tooltipWidth > screenWidth) pos.x = Math.max(pos.x - 24 - tooltipWidth, 4);
        if (pos.y + tooltipHeight + 3 > screenHeight) pos.y = screenHeight - tooltipHeight - 3;
        return pos;
    }
}

// Stand-in for Minecraft's ClientTooltipPositioner (net.minecraft.client.gui.screens.inventory.tooltip), which no registry here serves.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2ic;

/** Places a tooltip of the given size for a mouse position on a screen of the given size. */
public interface ClientTooltipPositioner {
    Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight);
}

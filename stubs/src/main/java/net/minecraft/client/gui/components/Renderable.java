// Stand-in for Minecraft's Renderable (net.minecraft.client.gui.components), which no registry here serves.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}

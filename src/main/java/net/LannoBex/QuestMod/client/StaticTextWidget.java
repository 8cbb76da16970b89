/*
 * Draws a fixed label in opaque white at the widget's top-left corner, without shadow. Narration
 * reuses the default button text built from the message.
 */
package net.LannoBex.QuestMod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Etykieta tekstowa w panelu edytora; nie reaguje na kliknięcia.
 */
class StaticTextWidget extends AbstractWidget {

    public StaticTextWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        // Marking the widget inactive makes AbstractWidget ignore clicks on it, so a label placed
        // among buttons never reacts as one.
        this.active = false;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.drawString(Minecraft.getInstance().font, this.getMessage(), this.getX(), this.getY(), 0xFFFFFFFF, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}

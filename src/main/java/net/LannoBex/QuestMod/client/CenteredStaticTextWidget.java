/*
 * Draws its label centred at x + width/2 in opaque white, on a strip 9 pixels high whose left edge
 * is always 0; clicks are still ignored because StaticTextWidget sets the widget inactive.
 */
package net.LannoBex.QuestMod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Etykieta wyśrodkowana na szerokości od 0 do width, np. nazwa rozdziału nad panelem.
 */
class CenteredStaticTextWidget extends StaticTextWidget {

    public CenteredStaticTextWidget(int y, int width, Component message) {
        super(0, y, width, 9, message);
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, this.getMessage(), this.getX() + this.width / 2, this.getY(), 0xFFFFFFFF);
    }
}

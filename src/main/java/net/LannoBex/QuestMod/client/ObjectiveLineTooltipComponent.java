/*
 * A tooltip line showing a small item icon followed by one line of text. The size methods reserve
 * room for both; renderImage draws the icon at half scale, and renderText draws the text shifted
 * past it.
 */
package net.LannoBex.QuestMod.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

class ObjectiveLineTooltipComponent implements ClientTooltipComponent {
        /**
         * The icon's on-screen size: a 16-pixel item drawn at scale 0.5.
         */
        private static final int ICON_SIZE = 8;
        private final ItemStack icon;
        private final FormattedCharSequence text;

        ObjectiveLineTooltipComponent(ItemStack icon, FormattedCharSequence text) {
            this.icon = icon;
            this.text = text;
        }

        @Override
        public int getWidth(Font font) {
            // Icon plus a 2-pixel gap plus the text width, matching the text offset used in
            // renderText.
            return ICON_SIZE + 2 + font.width(this.text);
        }

        @Override
        public int getHeight(Font font) {
            // Tall enough for the icon even when the font line is shorter.
            return Math.max(font.lineHeight, ICON_SIZE);
        }

        @Override
        public void renderText(GuiGraphics guiGraphics, Font font, int x, int y) {
            guiGraphics.drawString(font, this.text, x + ICON_SIZE + 2, y, 0xFFFFFFFF, true);
        }

        @Override
        public void renderImage(Font font, int x, int y, int width, int height, GuiGraphics guiGraphics) {
            guiGraphics.pose().pushMatrix();
            // Ikona pomniejszona o połowę i wyśrodkowana względem linii tekstu
            guiGraphics.pose().translate(x, (float) (y + (font.lineHeight - ICON_SIZE) / 2.0));
            // Scaling after the translate keeps the item's corner at the translated point and
            // halves its 16 pixels to 8. The vertical offset (lineHeight - 8) / 2, for example 0.5
            // for a 9-pixel line, centres the icon on the text.
            guiGraphics.pose().scale(0.5f, 0.5f);
            guiGraphics.renderFakeItem(this.icon, 0, 0);
            guiGraphics.pose().popMatrix();
        }
    }

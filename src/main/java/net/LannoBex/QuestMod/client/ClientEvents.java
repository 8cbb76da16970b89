/*
 * Puts a small hand-drawn quest button on the inventory screen, placed at config offsets from the
 * inventory's left and top edges. A normal click sets two ClientQuestData flags and sends the
 * server a request to open the quest GUI. While ClientQuestData.moveButtonMode is on, a click on
 * the button starts a drag instead. Releasing the drag writes the new offsets into ModConfigs and
 * sets buttonPositionChanged, and closing the inventory then saves them and tells the player. Each
 * screen init rebuilds the button, and each inventory close drops the static reference.
 */
package net.LannoBex.QuestMod.client;

import net.LannoBex.QuestMod.ModConfigs;
import net.LannoBex.QuestMod.network.PacketHandler;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

public class ClientEvents {

    /**
     * The one live button, kept so that a repeated init of an open inventory screen can remove the
     * old widget before adding a new one; it is null while no inventory screen is open.
     */
    private static DraggableQuestButton questButtonInstance = null;
    /**
     * Set when a drag ends with new offsets written to config; onScreenClose reads and clears it,
     * but saves only if moveButtonMode is also on.
     */
    public static boolean buttonPositionChanged = false;

    /**
     * Where this button draws is set by the stored offsets, not by its constructor position: on
     * every frame that is not part of a drag, it snaps back to the parent screen's corner plus the
     * config offsets, so moving the inventory or changing the config moves it too.
     */
    private static class DraggableQuestButton extends AbstractWidget {
        /**
         * Runs on a click outside move mode; onScreenInit supplies it.
         */
        private final Runnable onPressAction;
        /**
         * Its GUI left and top edges anchor the stored offsets, both when rendering and when
         * saving after a drag.
         */
        private final InventoryScreen parentScreen;
        /**
         * True only between a move-mode click on the button and the next release.
         */
        private boolean isDragging = false;

        /**
         * The message is empty, and renderWidget draws no text, so the tooltip added in
         * onScreenInit is the only label.
         */
        public DraggableQuestButton(int x, int y, int width, int height, Runnable onPressAction, InventoryScreen parentScreen) {
            super(x, y, width, height, Component.empty());
            this.onPressAction = onPressAction;
            this.parentScreen = parentScreen;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean isDoubleClick) {
            // In move mode a drag starts only when the click lands on the button; a click
            // elsewhere does nothing, and the press action is not run.
            if (ClientQuestData.moveButtonMode && this.isMouseOver(event.x(), event.y())) {
                isDragging = true;
            } else if (!ClientQuestData.moveButtonMode) {
                // Outside move mode the action runs first and the click sound plays after it.
                this.onPressAction.run();
                this.playDownSound(Minecraft.getInstance().getSoundManager());
            }
        }

        @Override
        public void onRelease(MouseButtonEvent event) {
            // A release with no drag in progress is ignored, so a plain click in normal mode
            // leaves the config unchanged.
            if (isDragging) {
                isDragging = false;
                // Offsets are stored relative to the screen's GUI origin. For example, a button at
                // x 150 with getGuiLeft 100 stores 50, so the button keeps its place beside the
                // inventory when the screen layout changes.
                int newOffsetX = this.getX() - parentScreen.getGuiLeft();
                int newOffsetY = this.getY() - parentScreen.getGuiTop();

                // The new values take effect on the next frame through renderWidget; they are
                // written out later, in onScreenClose.
                ModConfigs.BUTTON_X_OFFSET.set(newOffsetX);
                ModConfigs.BUTTON_Y_OFFSET.set(newOffsetY);

                buttonPositionChanged = true;
            }
        }

        @Override
        protected void onDrag(MouseButtonEvent event, double mouseX, double mouseY) {
            if (isDragging) {
                double currentMouseX = event.x();
                double currentMouseY = event.y();
                // Centres the button on the cursor instead of keeping the point where it was
                // grabbed. For example, a cursor at (200, 90) puts the corner of the 20x18 button
                // at (190, 81). Cursor coordinates are truncated to int.
                this.setX((int) currentMouseX - this.width / 2);
                this.setY((int) currentMouseY - this.height / 2);
            }
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Skipped during a drag; otherwise the config position would overwrite the
            // cursor-driven position on every frame.
            if (!isDragging) {
                this.setX(parentScreen.getGuiLeft() + ModConfigs.BUTTON_X_OFFSET.get());
                this.setY(parentScreen.getGuiTop() + ModConfigs.BUTTON_Y_OFFSET.get());
            }

            // Move mode paints an opaque outline one pixel wider than the button on every side,
            // drawn before the icon so it sits under it. Otherwise, hover or focus adds a
            // translucent overlay with alpha 0x40.
            if (ClientQuestData.moveButtonMode) {
                guiGraphics.fill(this.getX() - 1, this.getY() - 1, this.getRight() + 1, this.getBottom() + 1, 0xFFFFD700);
            } else if (this.isHoveredOrFocused()) {
                guiGraphics.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), 0x40FFFFFF);
            }

            // Centres the 16x16 icon. For the 20x18 button this gives iconX = x + 2 and iconY = y
            // + 1 + 1 = y + 2, because the trailing + 1 moves it one pixel down.
            int iconX = this.getX() + (this.width - 16) / 2;
            int iconY = this.getY() + (this.height - 16) / 2 + 1;

            // Paleta kolorów ikony
            final int COLOR_0 = 0xFF161005;
            final int COLOR_1 = 0xFF27272E;
            final int COLOR_2 = 0xFF272736;
            final int COLOR_3 = 0xFF292934;
            final int COLOR_4 = 0xFF383845;
            final int COLOR_5 = 0xFF3E3E4B;
            final int COLOR_6 = 0xFF5B5B5B;
            final int COLOR_7 = 0xFF999999;
            final int COLOR_8 = 0xFFB7B7B7;
            final int COLOR_9 = 0xFFD6D6D6;
            final int COLOR_10 = 0xFFFFFFFF;

            // Ikona rysowana piksel po pikselu; sąsiednie piksele tego samego koloru łączone są w poziome linie.

            // Rząd y + 1
            guiGraphics.hLine(iconX + 8, iconX + 10, iconY + 1, COLOR_1);

            // Rząd y + 2
            guiGraphics.hLine(iconX + 6, iconX + 7, iconY + 2, COLOR_1);
            // hLine includes both end columns, so hLine(iconX + 8, iconX + 10, ...) above paints
            // three pixels. Each fill here has exclusive right and bottom edges, so it paints
            // exactly one pixel.
            guiGraphics.fill(iconX + 8, iconY + 2, iconX + 9, iconY + 3, COLOR_3);
            guiGraphics.fill(iconX + 9, iconY + 2, iconX + 10, iconY + 3, COLOR_5);
            guiGraphics.fill(iconX + 10, iconY + 2, iconX + 11, iconY + 3, COLOR_4);
            guiGraphics.fill(iconX + 11, iconY + 2, iconX + 12, iconY + 3, COLOR_1);

            // Rząd y + 3
            guiGraphics.hLine(iconX + 4, iconX + 5, iconY + 3, COLOR_1);
            guiGraphics.fill(iconX + 6, iconY + 3, iconX + 7, iconY + 4, COLOR_3);
            guiGraphics.hLine(iconX + 7, iconX + 11, iconY + 3, COLOR_5);
            guiGraphics.fill(iconX + 12, iconY + 3, iconX + 13, iconY + 4, COLOR_1);

            // Rząd y + 4
            guiGraphics.hLine(iconX + 2, iconX + 3, iconY + 4, COLOR_1);
            guiGraphics.fill(iconX + 4, iconY + 4, iconX + 5, iconY + 5, COLOR_3);
            guiGraphics.hLine(iconX + 5, iconX + 7, iconY + 4, COLOR_5);
            guiGraphics.fill(iconX + 8, iconY + 4, iconX + 9, iconY + 5, COLOR_2);
            guiGraphics.hLine(iconX + 9, iconX + 12, iconY + 4, COLOR_5);
            guiGraphics.fill(iconX + 13, iconY + 4, iconX + 14, iconY + 5, COLOR_1);

            // Rząd y + 5
            guiGraphics.hLine(iconX + 0, iconX + 1, iconY + 5, COLOR_1);
            guiGraphics.fill(iconX + 2, iconY + 5, iconX + 3, iconY + 6, COLOR_3);
            guiGraphics.fill(iconX + 3, iconY + 5, iconX + 4, iconY + 6, COLOR_4);
            guiGraphics.hLine(iconX + 4, iconX + 8, iconY + 5, COLOR_5);
            guiGraphics.fill(iconX + 9, iconY + 5, iconX + 10, iconY + 6, COLOR_2);
            guiGraphics.hLine(iconX + 10, iconX + 12, iconY + 5, COLOR_5);
            guiGraphics.fill(iconX + 13, iconY + 5, iconX + 14, iconY + 6, COLOR_4);
            guiGraphics.fill(iconX + 14, iconY + 5, iconX + 15, iconY + 6, COLOR_1);

            // Rząd y + 6
            guiGraphics.fill(iconX + 0, iconY + 6, iconX + 1, iconY + 7, COLOR_1);
            guiGraphics.fill(iconX + 1, iconY + 6, iconX + 2, iconY + 7, COLOR_3);
            guiGraphics.fill(iconX + 2, iconY + 6, iconX + 3, iconY + 7, COLOR_4);
            guiGraphics.hLine(iconX + 3, iconX + 4, iconY + 6, COLOR_5);
            guiGraphics.fill(iconX + 5, iconY + 6, iconX + 6, iconY + 7, COLOR_2);
            guiGraphics.hLine(iconX + 6, iconX + 9, iconY + 6, COLOR_5);
            guiGraphics.fill(iconX + 10, iconY + 6, iconX + 11, iconY + 7, COLOR_2);
            guiGraphics.hLine(iconX + 11, iconX + 13, iconY + 6, COLOR_5);
            guiGraphics.fill(iconX + 14, iconY + 6, iconX + 15, iconY + 7, COLOR_2);
            guiGraphics.fill(iconX + 15, iconY + 6, iconX + 16, iconY + 7, COLOR_1);

            // Rząd y + 7
            guiGraphics.hLine(iconX + 0, iconX + 1, iconY + 7, COLOR_1);
            guiGraphics.fill(iconX + 2, iconY + 7, iconX + 3, iconY + 8, COLOR_3);
            guiGraphics.hLine(iconX + 3, iconX + 5, iconY + 7, COLOR_5);
            guiGraphics.fill(iconX + 6, iconY + 7, iconX + 7, iconY + 8, COLOR_2);
            guiGraphics.hLine(iconX + 7, iconX + 11, iconY + 7, COLOR_5);
            guiGraphics.hLine(iconX + 12, iconX + 13, iconY + 7, COLOR_2);
            guiGraphics.fill(iconX + 14, iconY + 7, iconX + 15, iconY + 8, COLOR_6);

            // Rząd y + 8
            guiGraphics.hLine(iconX + 0, iconX + 1, iconY + 8, COLOR_1);
            guiGraphics.fill(iconX + 2, iconY + 8, iconX + 3, iconY + 9, COLOR_8);
            guiGraphics.fill(iconX + 3, iconY + 8, iconX + 4, iconY + 9, COLOR_3);
            guiGraphics.hLine(iconX + 4, iconX + 9, iconY + 8, COLOR_5);
            guiGraphics.hLine(iconX + 10, iconX + 11, iconY + 8, COLOR_2);
            guiGraphics.fill(iconX + 12, iconY + 8, iconX + 13, iconY + 9, COLOR_7);
            guiGraphics.fill(iconX + 13, iconY + 8, iconX + 14, iconY + 9, COLOR_8);
            guiGraphics.fill(iconX + 14, iconY + 8, iconX + 15, iconY + 9, COLOR_7);

            // Rząd y + 9
            guiGraphics.fill(iconX + 0, iconY + 9, iconX + 1, iconY + 10, COLOR_0);
            guiGraphics.fill(iconX + 1, iconY + 9, iconX + 2, iconY + 10, COLOR_3);
            guiGraphics.fill(iconX + 2, iconY + 9, iconX + 3, iconY + 10, COLOR_9);
            guiGraphics.fill(iconX + 3, iconY + 9, iconX + 4, iconY + 10, COLOR_8);
            guiGraphics.fill(iconX + 4, iconY + 9, iconX + 5, iconY + 10, COLOR_3);
            guiGraphics.fill(iconX + 5, iconY + 9, iconX + 6, iconY + 10, COLOR_4);
            guiGraphics.hLine(iconX + 6, iconX + 7, iconY + 9, COLOR_5);
            guiGraphics.hLine(iconX + 8, iconX + 9, iconY + 9, COLOR_2);
            guiGraphics.fill(iconX + 10, iconY + 9, iconX + 11, iconY + 10, COLOR_7);
            guiGraphics.hLine(iconX + 11, iconX + 12, iconY + 9, COLOR_8);
            guiGraphics.fill(iconX + 13, iconY + 9, iconX + 14, iconY + 10, COLOR_7);
            guiGraphics.fill(iconX + 14, iconY + 9, iconX + 15, iconY + 10, COLOR_1);
            guiGraphics.fill(iconX + 15, iconY + 9, iconX + 16, iconY + 10, COLOR_2);

            // Rząd y + 10
            guiGraphics.fill(iconX + 1, iconY + 10, iconX + 2, iconY + 11, COLOR_0);
            guiGraphics.fill(iconX + 2, iconY + 10, iconX + 3, iconY + 11, COLOR_3);
            guiGraphics.fill(iconX + 3, iconY + 10, iconX + 4, iconY + 11, COLOR_9);
            guiGraphics.fill(iconX + 4, iconY + 10, iconX + 5, iconY + 11, COLOR_8);
            guiGraphics.fill(iconX + 5, iconY + 10, iconX + 6, iconY + 11, COLOR_3);
            guiGraphics.hLine(iconX + 6, iconX + 7, iconY + 10, COLOR_2);
            guiGraphics.fill(iconX + 8, iconY + 10, iconX + 9, iconY + 11, COLOR_7);
            guiGraphics.hLine(iconX + 9, iconX + 10, iconY + 10, COLOR_8);
            guiGraphics.fill(iconX + 11, iconY + 10, iconX + 12, iconY + 11, COLOR_7);
            guiGraphics.fill(iconX + 12, iconY + 10, iconX + 13, iconY + 11, COLOR_1);
            guiGraphics.fill(iconX + 13, iconY + 10, iconX + 14, iconY + 11, COLOR_2);
            guiGraphics.hLine(iconX + 14, iconX + 15, iconY + 10, COLOR_0);

            // Rząd y + 11
            guiGraphics.fill(iconX + 2, iconY + 11, iconX + 3, iconY + 12, COLOR_0);
            guiGraphics.fill(iconX + 3, iconY + 11, iconX + 4, iconY + 12, COLOR_3);
            guiGraphics.fill(iconX + 4, iconY + 11, iconX + 5, iconY + 12, COLOR_9);
            guiGraphics.fill(iconX + 5, iconY + 11, iconX + 6, iconY + 12, COLOR_8);
            guiGraphics.fill(iconX + 6, iconY + 11, iconX + 7, iconY + 12, COLOR_7);
            guiGraphics.hLine(iconX + 7, iconX + 8, iconY + 11, COLOR_8);
            guiGraphics.fill(iconX + 9, iconY + 11, iconX + 10, iconY + 12, COLOR_7);
            guiGraphics.fill(iconX + 10, iconY + 11, iconX + 11, iconY + 12, COLOR_1);
            guiGraphics.fill(iconX + 11, iconY + 11, iconX + 12, iconY + 12, COLOR_2);
            guiGraphics.hLine(iconX + 12, iconX + 13, iconY + 11, COLOR_0);

            // Rząd y + 12
            guiGraphics.fill(iconX + 3, iconY + 12, iconX + 4, iconY + 13, COLOR_0);
            guiGraphics.fill(iconX + 4, iconY + 12, iconX + 5, iconY + 13, COLOR_3);
            guiGraphics.fill(iconX + 5, iconY + 12, iconX + 6, iconY + 13, COLOR_10);
            guiGraphics.fill(iconX + 6, iconY + 12, iconX + 7, iconY + 13, COLOR_8);
            guiGraphics.fill(iconX + 7, iconY + 12, iconX + 8, iconY + 13, COLOR_7);
            guiGraphics.hLine(iconX + 8, iconX + 9, iconY + 12, COLOR_2);
            guiGraphics.hLine(iconX + 10, iconX + 11, iconY + 12, COLOR_0);

            // Rząd y + 13
            guiGraphics.fill(iconX + 4, iconY + 13, iconX + 5, iconY + 14, COLOR_0);
            guiGraphics.fill(iconX + 5, iconY + 13, iconX + 6, iconY + 14, COLOR_3);
            guiGraphics.hLine(iconX + 6, iconX + 7, iconY + 13, COLOR_2);
            // Every pixel drawn lies in rows iconY + 1 to iconY + 14 and columns iconX to iconX +
            // 15, so the drawing stays inside the 16x16 area centred above.
            guiGraphics.hLine(iconX + 8, iconX + 9, iconY + 13, COLOR_0);

            // Rząd y + 14
            guiGraphics.hLine(iconX + 5, iconX + 7, iconY + 14, COLOR_0);
        }

        /**
         * Narrates as a standard button, using the empty message set in the constructor.
         */
        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            this.defaultButtonNarrationText(narrationElementOutput);
        }
    }

    /**
     * Init can fire again for an inventory screen that is already open, which is why an older
     * instance may still be present.
     */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof InventoryScreen inventoryScreen) {
            // Removes the widget from the earlier init so only one button is listed. After
            // onScreenClose the field is null, and nothing is removed.
            if (questButtonInstance != null) {
                event.removeListener(questButtonInstance);
            }

            // Only the starting position; renderWidget recomputes it from the same offsets on each
            // frame.
            int x = inventoryScreen.getGuiLeft() + ModConfigs.BUTTON_X_OFFSET.get();
            int y = inventoryScreen.getGuiTop() + ModConfigs.BUTTON_Y_OFFSET.get();

            // The button is 20 wide and 18 high; the action below runs only outside move mode.
            questButtonInstance = new DraggableQuestButton(x, y, 20, 18, () -> {
                // Without a connection the click sends nothing and sets no flags; only the click
                // sound plays.
                if (Minecraft.getInstance().getConnection() != null) {
                    ClientQuestData.openedFromInventory = true;
                    ClientQuestData.ignoreFirstDrag = true;
                    Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundOpenQuestGuiPacket());
                }
            }, inventoryScreen);

            // The tooltip gives the button its only visible text, since the widget's own message
            // is empty.
            questButtonInstance.setTooltip(Tooltip.create(Component.literal("Quest Journal")));

            // Adds the widget to the screen so it is drawn and receives the mouse events that
            // drive clicking and dragging.
            event.addListener(questButtonInstance);
        }
    }

    @SubscribeEvent
    public static void onScreenClose(ScreenEvent.Closing event) {
        if (event.getScreen() instanceof InventoryScreen) {
            // Saving needs both move mode and a finished drag. If move mode was turned off after a
            // drag, the flag stays set until a later close.
            if (ClientQuestData.moveButtonMode && buttonPositionChanged) {
                // Writes out the offsets that onRelease set, calling save on the X offset value.
                ModConfigs.BUTTON_X_OFFSET.save();
                buttonPositionChanged = false;
                // The chat confirmation is skipped when there is no player, but the save above
                // still runs.
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.displayClientMessage(Component.literal("Quest button position saved!").withStyle(ChatFormatting.AQUA), false);
                }
            }
            // Cleared on every inventory close, so the next init does not try to remove a widget
            // that belonged to a screen now gone.
            questButtonInstance = null;
        }
    }
}

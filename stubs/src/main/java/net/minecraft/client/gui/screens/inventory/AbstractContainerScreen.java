// Stand-in for Minecraft's AbstractContainerScreen (net.minecraft.client.gui.screens.inventory), which no registry here serves.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * A screen for an open menu: a frame of imageWidth x imageHeight centred on the screen (leftPos,
 * topPos). The inventory key closes it like Escape; closing also closes the player's container.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176, imageHeight = 166;
    protected int titleLabelX = 8, titleLabelY = 6, inventoryLabelX = 8, inventoryLabelY;
    protected final T menu;
    /**
     * This is a fixed literal and the playerInventory argument goes unused, while Minecraft takes
     * the label from the inventory's translated display name.
     */
    protected final Component playerInventoryTitle = Component.literal("Inventory");
    protected int leftPos, topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override public T getMenu() { return menu; }
    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }
    public int getXSize() { return imageWidth; }
    public int getYSize() { return imageHeight; }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    /** Widgets, then labels and slot contents relative to the frame, then the hovered slot's tooltip. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(leftPos, topPos);
        renderLabels(guiGraphics, mouseX, mouseY);
        renderSlotContents(guiGraphics, mouseX, mouseY);
        guiGraphics.pose().popMatrix();
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** Draws the slots' items, in frame coordinates. */
    protected void renderSlotContents(GuiGraphics guiGraphics, int mouseX, int mouseY) {}

    /** The item in the slot under the mouse, or null. */
    @Nullable protected ItemStack getHoveredStack(int mouseX, int mouseY) { return null; }

    /**
     * Only the stack's name is shown, where Minecraft shows the item's full tooltip lines; slot
     * clicks are not handled anywhere in this class either.
     */
    protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        ItemStack stack = getHoveredStack(mouseX, mouseY);
        if (stack != null && !stack.isEmpty()) guiGraphics.setTooltipForNextFrame(font, stack.getHoverName(), mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        if (minecraft.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void removed() {
        if (minecraft.player != null) menu.removed(minecraft.player);
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }
}

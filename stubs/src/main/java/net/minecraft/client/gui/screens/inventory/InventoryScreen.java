// Stand-in for Minecraft's InventoryScreen (net.minecraft.client.gui.screens.inventory), which no registry here serves.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

/** The player's inventory: a plain 176 x 166 panel with the 36 slots (hotbar on the bottom row). */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private final Inventory inventory;

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.literal("Crafting"));
        this.inventory = player.getInventory();
        this.titleLabelX = 97;
    }

    /** Slot i's top-left corner in frame coordinates: 0-8 the hotbar at y 142, 9-35 three rows from y 84. */
    private static int slotX(int i) { return 8 + (i % 9) * 18; }
    private static int slotY(int i) { return i < 9 ? 142 : 84 + (i / 9 - 1) * 18; }
    /**
     * Stops at 36, leaving out the armor and offhand slots that Minecraft's inventory also shows.
     */
    private int slots() { return Math.min(36, inventory.getContainerSize()); }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF000000);
        g.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFFC6C6C6);
        // A black box where Minecraft renders the player's model; the crafting grid is not drawn.
        g.fill(leftPos + 26, topPos + 8, leftPos + 75, topPos + 78, 0xFF000000);
        for (int i = 0; i < slots(); i++) {
            int x = leftPos + slotX(i), y = topPos + slotY(i);
            g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            g.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
            g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        }
    }

    @Override
    protected void renderSlotContents(GuiGraphics g, int mouseX, int mouseY) {
        for (int i = 0; i < slots(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack == null || stack.isEmpty()) continue;
            g.renderItem(stack, slotX(i), slotY(i));
            g.renderItemDecorations(font, stack, slotX(i), slotY(i));
        }
    }

    @Nullable
    @Override
    protected ItemStack getHoveredStack(int mouseX, int mouseY) {
        for (int i = 0; i < slots(); i++) {
            int x = leftPos + slotX(i), y = topPos + slotY(i);
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) return inventory.getItem(i);
        }
        return null;
    }
}

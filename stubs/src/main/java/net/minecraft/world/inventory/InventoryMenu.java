// Stand-in for Minecraft's InventoryMenu (net.minecraft.world.inventory), which no registry here serves.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory menu, open whenever no other menu is. */
public class InventoryMenu extends AbstractContainerMenu {
    public final Player owner;

    public InventoryMenu(Player owner) {
        super(null, 0);
        this.owner = owner;
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }
}

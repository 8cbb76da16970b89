// Stand-in for Minecraft's player Inventory (net.minecraft.world.entity.player), which no registry here serves.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 36 slots; slot 0 is the main hand. */
public class Inventory {
    /**
     * Only the main slots; the real inventory adds armor and offhand, 41 in all.
     */
    public static final int SIZE = 36;
    private final ItemStack[] items = new ItemStack[SIZE];
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return SIZE; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    /**
     * Always slot 0; the real one follows the selected hotbar slot.
     */
    public ItemStack getSelectedItem() { return items[0]; }

    public int countItem(Item item) {
        int total = 0;
        for (ItemStack stack : items) if (!stack.isEmpty() && stack.is(item)) total += stack.getCount();
        return total;
    }

    /** Removes up to maxCount matching items, slot by slot, and answers how many were removed. */
    public int clearOrCountMatchingItems(Predicate<ItemStack> predicate, int maxCount, Inventory craftingInventory) {
        // Ignores the crafting inventory; maxCount 0 removes nothing, where the real method then
        // only counts.
        int removed = 0;
        for (int i = 0; i < SIZE && removed < maxCount; i++) {
            ItemStack stack = items[i];
            if (!stack.isEmpty() && predicate.test(stack)) {
                int take = Math.min(stack.getCount(), maxCount - removed);
                stack.shrink(take);
                removed += take;
                // Always 64 in this stub; the real item reads its max stack size from its
                // components, so tools give 1.
                if (stack.isEmpty()) items[i] = ItemStack.EMPTY;
            }
        }
        return removed;
    }

    /** Merges into matching stacks, then fills free slots; answers whether everything fit. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack slot = items[i];
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(move);
                stack.shrink(move);
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(move);
                items[i] = placed;
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }
}

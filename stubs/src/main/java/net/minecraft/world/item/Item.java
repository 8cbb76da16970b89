// Stand-in for Minecraft's Item (net.minecraft.world.item), which no registry here serves.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    private final Block block;

    public Item() { this(null); }

    /** A block's item form. */
    public Item(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    @Override public Item asItem() { return this; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : id.toLanguageKey(block != null ? "block" : "item");
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    /**
     * Fixed at 64 for every item here, whereas Minecraft items such as swords stack only to 1.
     */
    public int getMaxStackSize() { return 64; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}

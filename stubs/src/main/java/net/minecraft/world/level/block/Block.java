// Stand-in for Minecraft's Block (net.minecraft.world.level.block), which no registry here serves.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    private Item item;
    private final BlockState defaultState = new BlockState(this);

    public void setItem(Item item) { this.item = item; }

    /** Its item form, or air for a block without one. */
    @Override public Item asItem() { return item != null ? item : Items.AIR; }

    public MutableComponent getName() { return Component.translatable(BuiltInRegistries.BLOCK.getKey(this).toLanguageKey("block")); }

    public BlockState defaultBlockState() { return defaultState; }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}

// Stand-in for Minecraft's BlockState (net.minecraft.world.level.block.state), which no registry here serves.
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** A block with no properties: the stand-in keeps one state per block. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isInTag(block, tag); }

    public boolean is(Block other) { return block == other; }
}

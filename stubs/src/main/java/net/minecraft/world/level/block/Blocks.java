// Stand-in for Minecraft's Blocks (net.minecraft.world.level.block), which no registry here serves.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    private Blocks() {}

    public static final Block BARRIER = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.fromNamespaceAndPath("minecraft", "barrier")).orElseThrow();
}

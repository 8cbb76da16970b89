// Stand-in for Minecraft's Items (net.minecraft.world.item), which no registry here serves.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The items the mod names directly; all come from the stand-in registries. */
public final class Items {
    private Items() {}

    public static final Item AIR = get("air");
    public static final Item BARRIER = get("barrier");
    public static final Item ENCHANTED_BOOK = get("enchanted_book");
    public static final Item SKELETON_SKULL = get("skeleton_skull");
    public static final Item COMPASS = get("compass");
    public static final Item GRASS_BLOCK = get("grass_block");

    private static Item get(String path) {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath("minecraft", path)).orElseThrow();
    }
}

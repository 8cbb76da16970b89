// Stand-in for Minecraft's Tag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

/** An NBT value. {@code toString()} gives its SNBT text, which {@link TagParser} reads back. */
public interface Tag {
}

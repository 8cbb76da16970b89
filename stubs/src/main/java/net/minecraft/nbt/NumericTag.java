// Stand-in for Minecraft's NumericTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

/** A number tag of any width. */
public interface NumericTag extends Tag {
    Number box();
}

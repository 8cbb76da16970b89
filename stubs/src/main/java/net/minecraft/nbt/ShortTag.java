// Stand-in for Minecraft's ShortTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override
    public Number box() { return value; }

    @Override
    public String toString() { return value + "s"; }
}

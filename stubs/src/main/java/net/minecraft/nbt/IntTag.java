// Stand-in for Minecraft's IntTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override
    public Number box() { return value; }

    @Override
    public String toString() { return Integer.toString(value); }
}

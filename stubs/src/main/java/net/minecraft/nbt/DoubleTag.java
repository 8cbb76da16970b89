// Stand-in for Minecraft's DoubleTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override
    public Number box() { return value; }

    @Override
    public String toString() { return value + "d"; }
}

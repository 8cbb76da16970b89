// Stand-in for Minecraft's LongTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public Number box() { return value; }

    @Override
    public String toString() { return value + "L"; }
}

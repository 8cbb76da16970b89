// Stand-in for Minecraft's FloatTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override
    public Number box() { return value; }

    @Override
    public String toString() { return value + "f"; }
}

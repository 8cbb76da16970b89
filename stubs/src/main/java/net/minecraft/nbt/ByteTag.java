// Stand-in for Minecraft's ByteTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    @Override
    public Number box() { return value; }

    @Override
    public String toString() { return value + "b"; }
}

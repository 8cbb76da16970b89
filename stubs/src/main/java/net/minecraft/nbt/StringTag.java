// Stand-in for Minecraft's StringTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

import java.util.Objects;

public record StringTag(String value) implements Tag {
    public StringTag {
        Objects.requireNonNull(value, "StringTag value");
    }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    /** {@code s} in double quotes, with {@code "} and {@code \} escaped. */
    public static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override
    public String toString() { return quote(value); }
}

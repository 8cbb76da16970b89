// Stand-in for Minecraft's EndTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

/** The empty value ({@link NbtOps#empty()}). */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override
    public String toString() { return "END"; }
}

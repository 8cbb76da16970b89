// Stand-in for Minecraft's FormattedText (net.minecraft.network.chat), which no registry here serves.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}

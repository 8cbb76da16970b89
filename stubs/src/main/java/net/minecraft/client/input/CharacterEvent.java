// Stand-in for Minecraft's CharacterEvent (net.minecraft.client.input), which no registry here serves.
package net.minecraft.client.input;

/** One typed character (a Unicode code point) with modifier bits. */
public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() { return Character.toString(codepoint); }
}

// Stand-in for Minecraft's KeyEvent (net.minecraft.client.input), which no registry here serves.
package net.minecraft.client.input;

/** A key press: GLFW key code, scan code and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int ESCAPE = 256, ENTER = 257, TAB = 258, BACKSPACE = 259, E = 69, R = 82, U = 85;

    public KeyEvent(int key) { this(key, 0, 0); }

    public boolean isEscape() { return key == ESCAPE; }
    public boolean isConfirmation() { return key == ENTER || key == 335; }
    /** Enter or space: the keys that press a focused button. */
    public boolean isSelection() { return isConfirmation() || key == 32; }

    /** The console's key names: escape, enter, backspace, tab, space, or one letter/digit; null for others. */
    public static KeyEvent named(String name) {
        String n = name.toLowerCase(java.util.Locale.ROOT);
        return switch (n) {
            case "escape", "esc" -> new KeyEvent(ESCAPE);
            case "enter", "return" -> new KeyEvent(ENTER);
            case "backspace" -> new KeyEvent(BACKSPACE);
            case "tab" -> new KeyEvent(TAB);
            case "space" -> new KeyEvent(32);
            default -> n.length() == 1 && Character.isLetterOrDigit(n.charAt(0)) && n.charAt(0) < 128
                    ? new KeyEvent(Character.toUpperCase(n.charAt(0))) : null;
        };
    }
}

// Stand-in for Minecraft's KeyMapping (net.minecraft.client), which no registry here serves.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

/** A named key binding bound to one GLFW key code. */
public class KeyMapping {
    private final String name;
    private int key;

    public KeyMapping(String name, int key) { this.name = name; this.key = key; }

    public boolean matches(KeyEvent event) { return event.key() == key; }
    public String getName() { return name; }
    public int getKey() { return key; }
    public void setKey(int key) { this.key = key; }
}

// Stand-in for Minecraft's Options (net.minecraft.client), which no registry here serves.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", KeyEvent.E);
}

// Stand-in for Minecraft's NarrationElementOutput (net.minecraft.client.gui.narration), which no registry here serves.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Collects what the narrator would say for a widget, by kind ("title", "usage", ...). */
public interface NarrationElementOutput {
    void add(String kind, Component text);
}

// Stand-in for Minecraft's widget Tooltip (net.minecraft.client.gui.components), which no registry here serves.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A widget's hover text, wrapped at 170 pixels when shown. */
public class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    public Component getMessage() { return message; }

    public List<FormattedCharSequence> toCharSequence(Minecraft minecraft) { return minecraft.font.split(message, 170); }
}

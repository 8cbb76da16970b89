// Stand-in for Minecraft's MouseButtonEvent (net.minecraft.client.input), which no registry here serves.
package net.minecraft.client.input;

/** A mouse button at a GUI position; button 0 is left, 1 right, 2 middle. */
public record MouseButtonEvent(double x, double y, int button) {}

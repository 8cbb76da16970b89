// Stand-in for Minecraft's MouseHandler (net.minecraft.client), which no registry here serves.
package net.minecraft.client;

/** The cursor position, kept in GUI coordinates (the console's mouse lines set it). */
public class MouseHandler {
    private double x, y;

    public double xpos() { return x; }
    public double ypos() { return y; }
    public void setPosition(double x, double y) { this.x = x; this.y = y; }
}

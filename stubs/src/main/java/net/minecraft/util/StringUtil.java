// Stand-in for Minecraft's StringUtil (net.minecraft.util), which no registry here serves.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {}

    /** Ticks as m:ss (h:mm:ss from an hour up): 3600 ticks at 20 per second give "3:00". */
    public static String formatTickDuration(int ticks, float ticksPerSecond) {
        int seconds = (int) Math.floor(ticks / ticksPerSecond);
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds) : String.format("%d:%02d", minutes, seconds);
    }
}

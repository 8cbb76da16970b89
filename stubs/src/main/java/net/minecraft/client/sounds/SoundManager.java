// Stand-in for Minecraft's SoundManager (net.minecraft.client.sounds), which no registry here serves.
package net.minecraft.client.sounds;

/** Nothing is audible here; plays are only counted. */
public class SoundManager {
    private int played;

    public void play(String soundId) { played++; }
    public int playedCount() { return played; }
}

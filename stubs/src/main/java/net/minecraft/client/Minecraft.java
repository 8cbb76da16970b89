// Stand-in for Minecraft's client (net.minecraft.client.Minecraft), which no registry here serves.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: its player, level, connection and the open screen in a 480 x 270 GUI. */
public class Minecraft {
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;
    private static final Minecraft INSTANCE = new Minecraft();

    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    /** Closes the current screen (Closing event, then removed()) and opens the new one at the GUI size. */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (old != null && old != newScreen) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        this.screen = newScreen;
        // Screen.init posts ScreenEvent.Init.Post after the screen's own init, as NeoForge's patched Screen does.
        if (newScreen != null) newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        if (old != newScreen) System.out.println("[gui] screen: " + (newScreen == null ? "none" : newScreen.getClass().getSimpleName() + " \"" + newScreen.getTitle().getString() + "\""));
    }

    public ClientPacketListener getConnection() { return connection; }
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }
    public SoundManager getSoundManager() { return soundManager; }
}

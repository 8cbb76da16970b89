// Stand-in game's console for the client GUI (mouse, keyboard, widgets, frames); Minecraft's own input handling is not served here.
package standin;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Console lines acting on the client GUI: inventory, mouse, click, press, drag, release, scroll,
 * type, key, widgets, render, screenshot. Prints "[gui] ..." lines.
 */
public final class ClientConsole {
    private static final List<String> COMMANDS = List.of("inventory", "mouse", "click", "press", "drag", "release", "scroll", "type", "key", "widgets", "render", "screenshot");
    private static int heldButton = -1;

    private ClientConsole() {}

    static void print(String text) { System.out.println("[gui] " + text); }

    /** Runs one console line; false when it is not one of this console's lines. */
    public static boolean handle(String line) {
        String[] a = line.strip().split("\\s+");
        int need = List.of("mouse", "click", "press", "drag", "release").contains(a[0]) ? 3 : a[0].equals("scroll") ? 4 : List.of("key", "screenshot").contains(a[0]) ? 2 : 1;
        if (!COMMANDS.contains(a[0])) return false;
        if (a.length < need) {
            print("too few words: " + line.strip());
            return true;
        }
        try {
            run(Minecraft.getInstance(), a, line.stripLeading());
        } catch (RuntimeException e) {
            print("error: " + e);
            e.printStackTrace();
        }
        return true;
    }

    private static void run(Minecraft mc, String[] a, String line) {
        Screen screen = mc.screen;
        switch (a[0]) {
            case "inventory" -> key(mc, KeyEvent.named("e"), "e");
            case "key" -> {
                KeyEvent event = KeyEvent.named(a[1]);
                if (event == null) throw new IllegalArgumentException("unknown key " + a[1]);
                key(mc, event, a[1]);
            }
            case "mouse", "click", "press", "drag", "release", "scroll" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                double dx = x - mc.mouseHandler.xpos(), dy = y - mc.mouseHandler.ypos();
                mc.mouseHandler.setPosition(x, y);
                if (screen == null) {
                    if (!a[0].equals("mouse")) print("no screen open");
                    return;
                }
                int button = a.length > 3 && !a[0].equals("scroll") ? button(a[3]) : a[0].equals("drag") && heldButton >= 0 ? heldButton : 0;
                MouseButtonEvent event = new MouseButtonEvent(x, y, button);
                String at = fmt(x) + "," + fmt(y);
                // Mouse actions go straight to the screen; in the game NeoForge also posts
                // ScreenEvent mouse events (pressed, released, dragged, scrolled) around these
                // calls, and listeners never see them here.
                switch (a[0]) {
                    case "mouse" -> { if (heldButton >= 0) screen.mouseDragged(new MouseButtonEvent(x, y, heldButton), dx, dy); }
                    case "press" -> { heldButton = button; print("press " + at + " " + buttonName(button) + " " + used(screen.mouseClicked(event, false))); }
                    case "release" -> { heldButton = -1; print("release " + at + " " + buttonName(button) + " " + used(screen.mouseReleased(event))); }
                    case "drag" -> print("drag " + at + " " + buttonName(button) + " " + used(screen.mouseDragged(event, dx, dy)));
                    case "scroll" -> print("scroll " + at + " " + a[3] + " " + used(screen.mouseScrolled(x, y, 0, Double.parseDouble(a[3]))));
                    default -> { // click
                        boolean clicked = screen.mouseClicked(event, false);
                        boolean released = mc.screen == screen && screen.mouseReleased(event);
                        heldButton = -1;
                        print("click " + at + " " + buttonName(button) + " " + used(clicked || released));
                    }
                }
            }
            case "type" -> {
                if (screen == null) { print("no screen open"); return; }
                String text = line.length() > 5 ? line.substring(5) : "";
                int used = 0;
                // Characters go straight to charTyped, with none of the ScreenEvent.CharacterTyped
                // events that NeoForge posts in the game.
                for (int cp : text.codePoints().toArray()) if (mc.screen != null && mc.screen.charTyped(new CharacterEvent(cp, 0))) used++;
                print("typed \"" + text + "\" (" + used + " of " + text.codePointCount(0, text.length()) + " characters taken)");
            }
            case "widgets" -> widgets(screen);
            case "render" -> {
                if (screen == null) { print("no screen open"); return; }
                GuiGraphics g = frame(mc, screen);
                print("frame of " + screen.getClass().getSimpleName() + " at mouse " + (int) mc.mouseHandler.xpos() + "," + (int) mc.mouseHandler.ypos() + ":");
                for (String entry : g.drawnLog()) print("  " + entry);
            }
            case "screenshot" -> {
                if (screen == null) { print("no screen open"); return; }
                File file = new File(a[1]);
                if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
                try {
                    ImageIO.write(frame(mc, screen).image(), "png", file);
                    print("screenshot saved to " + a[1]);
                } catch (IOException e) {
                    print("could not save " + a[1] + ": " + e.getMessage());
                }
            }
            default -> throw new IllegalStateException(a[0]);
        }
    }

    /** A key as the game gives it: with no screen E opens the inventory; else ScreenEvent.KeyPressed.Pre, then the screen unless cancelled. */
    private static void key(Minecraft mc, KeyEvent event, String name) {
        Screen screen = mc.screen;
        if (screen == null) {
            // Without a screen only the inventory binding acts here; in the game, other bindings
            // such as chat or the hotbar keys act too.
            if (mc.options.keyInventory.matches(event) && mc.player != null) mc.setScreen(new InventoryScreen(mc.player));
            else print("no screen open");
            return;
        }
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, event)).isCanceled()) {
            print("key " + name + " taken by a listener");
            return;
        }
        // Only the Pre event is posted; NeoForge's ScreenEvent.KeyPressed.Post is never posted
        // here.
        print("key " + name + " " + used(screen.keyPressed(event)));
    }

    private static GuiGraphics frame(Minecraft mc, Screen screen) {
        GuiGraphics g = new GuiGraphics(screen.width, screen.height);
        screen.renderWithTooltipAndSubtitles(g, (int) mc.mouseHandler.xpos(), (int) mc.mouseHandler.ypos(), 0f);
        return g;
    }

    private static void widgets(Screen screen) {
        if (screen == null) { print("no screen open"); return; }
        print(screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\" " + screen.width + "x" + screen.height + ", " + screen.children().size() + " widgets");
        int i = 0;
        for (GuiEventListener child : screen.children()) {
            Class<?> kind = child.getClass();
            while (kind.getSimpleName().isEmpty()) kind = kind.getSuperclass();
            StringBuilder sb = new StringBuilder("#" + i++ + " " + kind.getSimpleName());
            if (child instanceof AbstractWidget w) {
                sb.append(' ').append(w.getX()).append(',').append(w.getY()).append(' ').append(w.getWidth()).append('x').append(w.getHeight());
                if (child instanceof EditBox box) sb.append(" value=\"").append(box.getValue()).append('"');
                if (child instanceof MultiLineEditBox box) sb.append(" value=\"").append(box.getValue().replace("\n", "\\n")).append('"');
                String message = w.getMessage().getString();
                if (!message.isEmpty()) sb.append(child instanceof EditBox || child instanceof MultiLineEditBox ? " message=\"" : " \"").append(message).append('"');
                if (child instanceof Checkbox box) sb.append(box.selected() ? " selected" : " unselected");
                if (!w.active) sb.append(" inactive");
                if (!w.visible) sb.append(" hidden");
                if (w.getTooltip() != null) sb.append(" tooltip=\"").append(w.getTooltip().getMessage().getString()).append('"');
            }
            if (child.isFocused()) sb.append(" focused");
            print(sb.toString());
        }
    }

    private static int button(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "left" -> 0;
            case "right" -> 1;
            case "middle" -> 2;
            default -> Integer.parseInt(name);
        };
    }

    private static String buttonName(int button) { return button == 0 ? "left" : button == 1 ? "right" : button == 2 ? "middle" : String.valueOf(button); }

    private static String used(boolean used) { return used ? "(used)" : "(not used)"; }

    private static String fmt(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }
}

// Stand-in for NeoForge's ScreenEvent (net.neoforged.neoforge.client.event), which no registry here serves.
package net.neoforged.neoforge.client.event;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Events about a GUI screen, posted on NeoForge.EVENT_BUS. */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = Objects.requireNonNull(screen); }

    public Screen getScreen() { return screen; }

    /** A screen's widgets were (re)built; listeners may add or remove widgets. */
    public abstract static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add, remove;

        protected Init(Screen screen, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
            super(screen);
            this.add = add;
            this.remove = remove;
        }

        /** Adds the widget to the screen's children (and drawn widgets, when it is drawable). */
        public void addListener(GuiEventListener listener) { add.accept(listener); }

        public void removeListener(GuiEventListener listener) { remove.accept(listener); }

        public static class Post extends Init {
            public Post(Screen screen, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) { super(screen, add, remove); }
        }
    }

    /** The screen is being closed or replaced (before its removed()). */
    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) { super(screen); }
    }

    /** A key press on the screen; Pre comes before the screen sees it and may cancel it. */
    public abstract static class KeyPressed extends ScreenEvent {
        private final KeyEvent keyEvent;

        protected KeyPressed(Screen screen, KeyEvent keyEvent) {
            super(screen);
            this.keyEvent = keyEvent;
        }

        public KeyEvent getKeyEvent() { return keyEvent; }
        public int getKeyCode() { return keyEvent.key(); }
        public int getScanCode() { return keyEvent.scancode(); }
        public int getModifiers() { return keyEvent.modifiers(); }

        public static class Pre extends KeyPressed implements ICancellableEvent {
            public Pre(Screen screen, KeyEvent keyEvent) { super(screen, keyEvent); }
        }

        public static class Post extends KeyPressed implements ICancellableEvent {
            public Post(Screen screen, KeyEvent keyEvent) { super(screen, keyEvent); }
        }
    }
}

package net.LannoBex.QuestMod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Game;

/**
 * Plays the stand-in game in this JVM as a person would, one console line at a time. The mod loads once per JVM
 * (surefire forks one per test class), so each test class shares one game directory.
 */
public final class GameDriver {
    private static GameDriver instance;
    public final Game game;
    public final Path dir;

    private GameDriver(Path dir) throws Exception {
        this.dir = dir;
        this.game = new Game(dir);
        run(() -> {
            game.load();
            game.startServer();
        });
    }

    public static synchronized GameDriver get() throws Exception {
        if (instance == null) instance = new GameDriver(Files.createTempDirectory("questtapestry-test"));
        return instance;
    }

    private interface Action { void run() throws Exception; }

    /** Runs the lines and answers everything they printed (also echoed to the real output). */
    public String run(String... lines) throws Exception {
        return run(() -> {
            for (String line : lines) game.execute(line);
        });
    }

    private static synchronized String run(Action action) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) throws IOException { captured.write(b); original.write(b); }
            @Override public void write(byte[] b, int off, int len) throws IOException { captured.write(b, off, len); original.write(b, off, len); }
        }, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}

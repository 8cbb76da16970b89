// Stand-in for NeoForge's FMLPaths (net.neoforged.fml.loading), which no registry here serves.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The game's folders; the stand-in game sets the game directory before it loads the mod. */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }

    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath().normalize(); }
}

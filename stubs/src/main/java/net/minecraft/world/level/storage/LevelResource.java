// Stand-in for Minecraft's LevelResource (net.minecraft.world.level.storage), which no registry here serves.
package net.minecraft.world.level.storage;

/** A path inside the world's save folder. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
}

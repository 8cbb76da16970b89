// Stand-in for Minecraft's MinecraftServer (net.minecraft.server), which no registry here serves.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import standin.Network;

/** The integrated server of the stand-in game: one world folder, one level per dimension, a tick counter. */
public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceLocation, ServerLevel> levels = new LinkedHashMap<>();
    private volatile int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceLocation id : BuiltInRegistries.DIMENSIONS) levels.put(id, new ServerLevel(this, Level.dimensionKey(id.toString())));
    }

    public int getTickCount() { return tickCount; }
    public void tickCountUp() { tickCount++; }
    public PlayerList getPlayerList() { return playerList; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension.location()); }
    public ServerLevel overworld() { return levels.values().iterator().next(); }
    /** Runs the task on the server thread, with the game's other queued server work. */
    public void execute(Runnable task) { Network.onServer(task); }
}

// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level), which no registry here serves.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server.registryAccess(), dimension, server::getTickCount);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
}

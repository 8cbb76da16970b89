// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer), which no registry here serves.
package net.minecraft.client.multiplayer;

import java.util.function.LongSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(RegistryAccess registryAccess, ResourceKey<Level> dimension, LongSupplier gameTime) {
        super(registryAccess, dimension, gameTime);
    }
}

// Stand-in for NeoForge's FMLEnvironment (net.neoforged.fml.loading), which no registry here serves.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The stand-in game is a client with its own integrated server. */
    private static Dist dist = Dist.CLIENT;

    public static Dist getDist() { return dist; }
    public static void setDist(Dist newDist) { dist = newDist; }
}

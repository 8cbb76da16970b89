// Stand-in for Minecraft's Biome (net.minecraft.world.level.biome), which no registry here serves.
package net.minecraft.world.level.biome;

/** A biome carries nothing but its registry id in the stand-in game. */
public class Biome {
}

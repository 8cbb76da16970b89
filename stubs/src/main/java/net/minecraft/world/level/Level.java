// Stand-in for Minecraft's Level (net.minecraft.world.level), which no registry here serves.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * One dimension. The stand-in terrain is a strip of biomes along x: each biome of the registry spans
 * BIOME_WIDTH blocks, in registry order.
 */
public abstract class Level {
    public static final int BIOME_WIDTH = 1000;
    private final RegistryAccess registryAccess;
    private final ResourceKey<Level> dimension;
    private final LongSupplier gameTime;

    protected Level(RegistryAccess registryAccess, ResourceKey<Level> dimension, LongSupplier gameTime) {
        this.registryAccess = registryAccess;
        this.dimension = dimension;
        this.gameTime = gameTime;
    }

    public RegistryAccess registryAccess() { return registryAccess; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime.getAsLong(); }

    public Holder<Biome> getBiome(BlockPos pos) {
        List<Biome> biomes = BuiltInRegistries.BIOME.stream().toList();
        int index = Math.floorMod(Math.floorDiv(pos.x(), BIOME_WIDTH), biomes.size());
        return BuiltInRegistries.BIOME.getHolder(biomes.get(index)).<Holder<Biome>>map(h -> h).orElseThrow();
    }

    /** The x where a biome's stretch of the strip starts. */
    public static int biomeStartX(ResourceKey<Biome> biome) {
        return BuiltInRegistries.BIOME.stream().toList().indexOf(BuiltInRegistries.BIOME.getValue(biome.location())) * BIOME_WIDTH;
    }

    public static ResourceKey<Level> dimensionKey(String id) {
        return ResourceKey.create(Registries.DIMENSION, net.minecraft.resources.ResourceLocation.parse(id));
    }
}

// Stand-in for Minecraft's DataComponentType (net.minecraft.core.component), which no registry here serves.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public record DataComponentType<T>(ResourceLocation id, Codec<T> codec) {
    @Override public String toString() { return id.toString(); }
}

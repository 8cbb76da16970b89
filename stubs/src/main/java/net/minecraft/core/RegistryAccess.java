// Stand-in for Minecraft's RegistryAccess (net.minecraft.core), which no registry here serves.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The stand-in world has one set of registries, all held by BuiltInRegistries. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return Optional.ofNullable((HolderLookup.RegistryLookup<T>) BuiltInRegistries.byKey(registryKey.location()));
        }
    };
}

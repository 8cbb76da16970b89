// Stand-in for Minecraft's RegistryFixedCodec (net.minecraft.resources), which no registry here serves.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

/** A registry entry written as its id; reading needs RegistryOps to look the id up. */
public final class RegistryFixedCodec {
    private RegistryFixedCodec() {}

    public static <E> Codec<Holder<E>> create(ResourceKey<? extends Registry<E>> registryKey) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Holder<E> value) {
                // Encoding here accepts any ops and writes the id string. The game's codec also
                // needs RegistryOps when encoding and fails without them.
                return value.unwrapKey().map(k -> DataResult.success(ops.createString(k.location().toString())))
                        .orElseGet(() -> DataResult.error(() -> "Unregistered holder in " + registryKey.location()));
            }

            @Override
            public <T> DataResult<Holder<E>> parse(DynamicOps<T> ops, T input) {
                if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "Can't access registry " + registryKey.location());
                return ops.getStringValue(input).flatMap(id -> {
                    ResourceLocation location = ResourceLocation.tryParse(id);
                    if (location == null) return DataResult.error(() -> "Not a valid resource location: " + id);
                    ResourceKey<E> key = ResourceKey.create(registryKey, location);
                    return registryOps.lookupProvider().<E>lookup(registryKey).flatMap(lookup -> lookup.get(key))
                            .<DataResult<Holder<E>>>map(DataResult::success)
                            .orElseGet(() -> DataResult.error(() -> "Failed to get element " + key.location() + " of " + registryKey.location()));
                });
            }
        };
    }
}

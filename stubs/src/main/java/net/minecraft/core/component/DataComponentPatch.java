// Stand-in for Minecraft's DataComponentPatch (net.minecraft.core.component), which no registry here serves.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The components a stack sets on top of its item's defaults (the stand-in items have no defaults). */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private final Map<DataComponentType<?>, Object> values;

    public DataComponentPatch(Map<DataComponentType<?>, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public boolean isEmpty() { return values.isEmpty(); }
    public Map<DataComponentType<?>, Object> entries() { return values; }

    /** {"minecraft:enchantments":{...},...}; an unknown component id is an error. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> map = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : patch.values.entrySet()) {
                DataResult<T> encoded = encodeOne(ops, e.getKey(), e.getValue());
                if (encoded.error().isPresent()) return encoded;
                map.put(e.getKey().id().toString(), encoded.result().orElseThrow());
            }
            return DataResult.success(ops.createMap(map));
        }

        @SuppressWarnings("unchecked")
        private <T, V> DataResult<T> encodeOne(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
            return type.codec().encodeStart(ops, (V) value);
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Map<DataComponentType<?>, Object> parsed = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    // Minecraft's patch codec also reads keys prefixed with "!" as removed
                    // components; this stub holds only set values and looks each key up as a
                    // component id.
                    ResourceLocation id = ResourceLocation.tryParse(e.getKey());
                    DataComponentType<?> type = id == null ? null : DataComponents.BY_ID.get(id);
                    if (type == null) return DataResult.error(() -> "No component with type: " + e.getKey());
                    DataResult<?> value = type.codec().parse(ops, e.getValue());
                    if (value.error().isPresent()) return DataResult.error(() -> e.getKey() + ": " + value.error().get().message());
                    parsed.put(type, value.result().orElseThrow());
                }
                return DataResult.success(new DataComponentPatch(parsed));
            });
        }
    };
}

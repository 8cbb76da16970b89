// Stand-in for Minecraft's ItemEnchantments (net.minecraft.world.item.enchantment), which no registry here serves.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFixedCodec;

/** Enchantments with their levels, written as {"minecraft:sharpness":3}; levels run 1..255. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private static final Codec<Holder<Enchantment>> ENCHANTMENT = RegistryFixedCodec.create(Registries.ENCHANTMENT);
    private final Map<Holder<Enchantment>, Integer> levels;

    /**
     * Levels are taken unchecked here, unlike Minecraft's constructor, which rejects levels
     * outside 0 to 255; in this stub only parse enforces a range, 1 to 255.
     */
    public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public Map<Holder<Enchantment>, Integer> levels() { return levels; }
    public int size() { return levels.size(); }

    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemEnchantments value) {
            Map<String, T> map = new LinkedHashMap<>();
            for (Map.Entry<Holder<Enchantment>, Integer> e : value.levels.entrySet()) {
                DataResult<String> id = ENCHANTMENT.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                if (id.error().isPresent()) return DataResult.error(() -> id.error().get().message());
                map.put(id.result().orElseThrow(), ops.createInt(e.getValue()));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemEnchantments> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Map<Holder<Enchantment>, Integer> parsed = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    DataResult<Holder<Enchantment>> holder = ENCHANTMENT.parse(ops, ops.createString(e.getKey()));
                    if (holder.error().isPresent()) return DataResult.error(() -> holder.error().get().message());
                    DataResult<Integer> level = Codec.intRange(1, 255).parse(ops, e.getValue());
                    if (level.error().isPresent()) return DataResult.error(() -> level.error().get().message());
                    parsed.put(holder.result().orElseThrow(), level.result().orElseThrow());
                }
                return DataResult.success(new ItemEnchantments(parsed));
            });
        }
    };

    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }
}

// Stand-in for Minecraft's DataComponents (net.minecraft.core.component), which no registry here serves.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** The three item components the mod works with. */
public final class DataComponents {
    private DataComponents() {}

    static final Map<ResourceLocation, DataComponentType<?>> BY_ID = new LinkedHashMap<>();
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", PotionContents.CODEC);

    private static <T> DataComponentType<T> register(String path, Codec<T> codec) {
        DataComponentType<T> type = new DataComponentType<>(ResourceLocation.fromNamespaceAndPath("minecraft", path), codec);
        BY_ID.put(type.id(), type);
        return type;
    }
}

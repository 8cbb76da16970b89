// Stand-in for Minecraft's Enchantment (net.minecraft.world.item.enchantment), which no registry here serves.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record Enchantment(ResourceLocation id, int maxLevel) {
    public Component description() { return Component.translatable(id.toLanguageKey("enchantment")); }
}

// Stand-in for Minecraft's EntityType (net.minecraft.world.entity), which no registry here serves.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EntityType<T> {
    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public Component getDescription() { return Component.translatable(getKey(this).toLanguageKey("entity")); }

    /**
     * Gives the registry id; Minecraft gives the description id.
     */
    @Override public String toString() { return String.valueOf(getKey(this)); }
}

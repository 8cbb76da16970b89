// Stand-in for Minecraft's SpawnEggItem (net.minecraft.world.item), which no registry here serves.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type) { this.type = type; }

    public EntityType<?> getType(ItemStack stack) { return type; }
}

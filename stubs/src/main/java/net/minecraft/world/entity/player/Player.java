// Stand-in for Minecraft's Player (net.minecraft.world.entity.player), which no registry here serves.
package net.minecraft.world.entity.player;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    protected final Inventory inventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name, Inventory inventory) {
        super(BuiltInRegistries.ENTITY_TYPE.getValue(ResourceLocation.parse("minecraft:player")), level);
        this.name = name;
        this.inventory = inventory != null ? inventory : new Inventory(this);
        this.inventoryMenu = new InventoryMenu(this);
        this.containerMenu = inventoryMenu;
    }

    @Override public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }

    public abstract boolean hasPermissions(int level);
    public abstract boolean isCreative();
    public abstract void displayClientMessage(Component message, boolean overlay);

    /**
     * Never calls the menu's removed() here, and the ServerPlayer stub keeps this; the real
     * ServerPlayer overrides it to call removed() and tell the client.
     */
    public void closeContainer() { containerMenu = inventoryMenu; }

    /** The stand-in world keeps no item entities: a dropped stack is only printed. */
    public void drop(ItemStack stack, boolean includeThrowerName) { System.out.println("[game] " + name + " dropped " + stack); }
}
